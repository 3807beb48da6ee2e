/*
 * Footer of three text links, each opening a fixed web page through the openUrl extension on the
 * context.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import learn.english.lango.databinding.ViewTermsBinding
import learn.english.lango.R
import learn.english.lango.utils.extensions.openUrl

class TermsView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    private val binding: ViewTermsBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_terms, this)
        binding = ViewTermsBinding.bind(this)
    }

    /**
     * Click handlers are wired here rather than in init, so they are attached only when this view
     * is inflated from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        binding.tvTerms.setOnClickListener { context.openUrl(TERMS_URL) }
        binding.tvPolicy.setOnClickListener { context.openUrl(PRIVACY_POLICY_URL) }
        binding.tvSubsTerms.setOnClickListener { context.openUrl(SUBSCRIPTIONS_POLICY_URL) }
    }

    /**
     * Public constants, so other code can open the same pages.
     */
    companion object {
        const val TERMS_URL = "http://studyapp.example/terms-of-use-app.html"
        const val PRIVACY_POLICY_URL = "http://studyapp.example/privacy-policy-app.html"
        const val SUBSCRIPTIONS_POLICY_URL = "http://studyapp.example/subscription-terms-android.html"
    }

}
