/*
 * Compound view showing an icon, title, subtitle and body text. The constructor inflates a fixed
 * layout into itself and fills it from XML attributes, and the properties then write later values
 * straight into the child views.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import learn.english.lango.databinding.ViewPersonalPlanItemBinding
import learn.english.lango.R

class PersonalPlanItemView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    /**
     * Assigned only after inflation, because bind looks up the child views that inflate has just
     * attached.
     */
    private val binding: ViewPersonalPlanItemBinding

    var subtitle: String = ""
        set(value) {
            field = value
            binding.tvSubtitle.text = value
        }

    var text: String = ""
        set(value) {
            field = value
            binding.tvText.text = value
        }

    /**
     * Stays -1 after XML setup, because the attribute icon is loaded directly and not through this
     * setter.
     */
    var iconResId: Int = -1
        set(value) {
            field = value
            loadIcon(iconResId)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_personal_plan_item, this)

        binding = ViewPersonalPlanItemBinding.bind(this)
        attrs?.let {
            val styledAttributes = context.obtainStyledAttributes(
                it,
                R.styleable.PersonalPlanItemView
            )

            // Attribute indices: 0 icon, 1 subtitle, 2 text, 3 title
            loadIcon(styledAttributes.getResourceId(0, 0))
            binding.tvTitle.text = styledAttributes.getText(3)
            subtitle = styledAttributes.getText(1)?.toString() ?: ""
            text = styledAttributes.getText(2)?.toString() ?: ""

            // Visibility is decided once here, and later assignments to text change only its
            // content.
            if (text.isEmpty()) {
                binding.tvText.visibility = GONE
            } else {
                binding.tvText.text = text
            }
            binding.tvSubtitle.text = subtitle

            // Recycled after every read, as a TypedArray must be returned once it is no longer
            // used.
            styledAttributes.recycle()
        }
    }

    fun loadIcon(@DrawableRes imageRes: Int) =
        Glide.with(binding.ivImage).load(imageRes)
            .into(binding.ivImage)

}
