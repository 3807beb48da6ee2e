/*
 * Lists native-language choices as RecyclerView rows, each bound from a SelectableItem pairing a
 * SystemLanguage with its selected flag. Lists are diffed by language and by selected flag, so a
 * change of selection rebinds only the affected rows. Clicks pass the language to the caller's
 * callback, and the adapter keeps no selection of its own.
 */
package presentation.onboarding.native_language

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.R
import learn.english.lango.databinding.ItemListNativeLanguageBinding
import learn.english.lango.domain.model.SystemLanguage
import learn.english.lango.utils.extensions.getDrawableCompat
import learn.english.lango.utils.extensions.inflate

class NativeLanguageAdapter(
    private val onItemClick: (SystemLanguage) -> Unit
) : ListAdapter<SelectableItem<SystemLanguage>, NativeLanguageViewHolder>(diffCallback) {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<SelectableItem<SystemLanguage>>() {
            override fun areItemsTheSame(
                oldItem: SelectableItem<SystemLanguage>,
                newItem: SelectableItem<SystemLanguage>
            ): Boolean =
                oldItem.value == newItem.value

            // DiffUtil calls this only for items with the same language, so the flag is all that
            // can differ.
            override fun areContentsTheSame(
                oldItem: SelectableItem<SystemLanguage>,
                newItem: SelectableItem<SystemLanguage>
            ): Boolean =
                oldItem.isSelected == newItem.isSelected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NativeLanguageViewHolder {
        // The row layout is inflated through the parent's inflate extension, then the generated
        // binding is attached to that view with bind.
        val binding = parent.inflate(R.layout.item_list_native_language)
            .let(ItemListNativeLanguageBinding::bind)
        return NativeLanguageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NativeLanguageViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            // Both the activated state and the typeface are set on every bind, for selected and
            // unselected rows alike. Recycled views would otherwise keep a previous row's
            // highlighting.
            cvBackground.isActivated = item.isSelected
            tvTitle.text = root.context.getString(item.value.titleRes)
            ivImage.setImageDrawable(root.context.getDrawableCompat(item.value.drawableResId))
            tvTitle.typeface = when {
                item.isSelected -> Typeface.DEFAULT_BOLD
                else -> Typeface.DEFAULT
            }
            // A fresh listener per bind ties the click to this row's current item.
            root.setOnClickListener(NativeLanguageClickListener(holder, item))
        }
    }

    inner class NativeLanguageClickListener(
        private val holder: NativeLanguageViewHolder,
        private val item: SelectableItem<SystemLanguage>,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClick(item.value)
        }
    }
}

class NativeLanguageViewHolder(val binding: ItemListNativeLanguageBinding) : RecyclerView.ViewHolder(binding.root)
