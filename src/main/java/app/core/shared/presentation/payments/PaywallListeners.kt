/*
 * Click and error listeners for a PaywallFragment. Continue and restore pass straight to the
 * fragment, and a video error swaps the player for a still image.
 */
package app.core.shared.presentation.payments

import android.view.View
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import learn.english.lango.R
import learn.english.lango.presentation.payments.base.PaywallFragment
import learn.english.lango.utils.video.VideoWrapper

/** Continue buys the selected product. */
class ContinueClickListener(private val binding: ViewBinding, private val fragment: PaywallFragment) : View.OnClickListener {
    override fun onClick(view: View) = fragment.onContinueClick()
}

class RestoreClickListener(private val fragment: PaywallFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.restorePurchases()
    }
}

/** A video that fails to play gives way to the paywall's default image. */
class PlayerErrorListener(private val fragment: PaywallFragment, private val videoLink: String) : VideoWrapper.Companion.Listener {
    override fun onError(error: Throwable) {
        // Once the fragment has no view there is nothing to swap, so the error is dropped.
        val view = fragment.view ?: return
        // Either view may be missing from the layout; each is changed only if found.
        view.findViewById<View>(R.id.playerView)?.isVisible = false
        view.findViewById<android.widget.ImageView>(R.id.ivPaymentImage)?.let {
            it.isVisible = true
            // The default image is loaded center-cropped.
            Glide.with(it).load(R.drawable.img_payment_media_default).centerCrop().into(it)
        }
    }
}

/**
 * Another name for PlayerErrorListener.
 */
typealias VideoStateListener = PlayerErrorListener
