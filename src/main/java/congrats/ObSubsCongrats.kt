/*
 * Supports the subscription congrats screen. The view model reads the benefit lines from a string
 * array once, and ItemsAdapter shows them as plain text rows. BrandNameSpan tints text with the
 * primary colour resource.
 */
package congrats

import android.app.Application
import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.R

/** The brand's name in the accent colour. */
class BrandNameSpan(context: Context) : ForegroundColorSpan(ContextCompat.getColor(context, R.color.lango_primary))

/** What the subscription gives, listed on its congrats screen. */
class ObSubsCongratsViewModel(app: Application) : ViewModel() {
    val items = MutableLiveData(app.resources.getStringArray(R.array.ob_subs_congrats_items).toList())
}

class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.Holder>() {
    private var items = emptyList<String>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * This does not notify the adapter; the caller must call notifyDataSetChanged, or the list
     * keeps showing the old rows.
     */
    fun setItems(items: List<String>) {
        this.items = items
    }

    /**
     * The padding is in raw pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { setPadding(0, 16, 0, 16) })
    override fun onBindViewHolder(holder: Holder, position: Int) { holder.text.text = items[position] }
    override fun getItemCount() = items.size
}
