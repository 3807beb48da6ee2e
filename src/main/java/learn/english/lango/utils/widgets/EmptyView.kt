/*
 * Placeholder that covers an area while content is loading, missing or failed, with a title,
 * subtitle and action button filled from XML or code. applyState maps a ViewState to which of its
 * parts are shown. The setters keep each text view in step with its property.
 */
package learn.english.lango.utils.widgets

import app.ui.dialog.EmptyViewClickListener
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import learn.english.lango.databinding.ViewEmptyBinding
import learn.english.lango.R
import core.ui.state.ViewState

class EmptyView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding: ViewEmptyBinding
    var onActionClick: (() -> Unit)? = null

    /**
     * The initializers of these three properties assign the backing field directly and skip the
     * setters, so nothing touches the binding before init has bound the layout.
     */
    var title: CharSequence = ""
        set(value) {
            field = value
            binding.tvEmptyTitle.text = value
        }
    var subtitle: CharSequence = ""
        set(value) {
            field = value
            binding.tvEmptySubtitle.text = value
            binding.tvEmptySubtitle.isVisible = value.isNotEmpty()
        }

    var actionButtonText: CharSequence = ""
        set(value) {
            field = value
            binding.btnEmptyStateAction.text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)
        binding = ViewEmptyBinding.bind(this)

        binding.btnEmptyStateAction.setOnClickListener(EmptyViewClickListener(this))

        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.EmptyView).apply {
                // Title comes from index 2, subtitle from index 1 and button text from index 0.
                // Missing texts become empty, except the button, which falls back to a default
                // string.
                title = getText(2) ?: ""
                subtitle = getText(1) ?: ""
                actionButtonText = getText(0)
                    ?: context.getString(R.string.empty_state_btn)
                recycle()
            }
        }
    }

    /**
     * For ContentState the whole view hides. Loading shows only the progress bar, while Error and
     * Empty show only the empty-state block. Any other state keeps the view visible with both
     * children hidden.
     */
    fun applyState(state: ViewState<*>) {
        isVisible = state !is ViewState.ContentState
        binding.pb.isVisible = state is ViewState.Loading
        binding.clEmpty.isVisible = state is ViewState.Error || state is ViewState.Empty
    }
}
