/*
 * Shows text clipped to a line count with an ellipsis, and expands it on tap.
 */
package learn.english.lango.utils.view

import android.text.TextUtils
import android.widget.TextView

/** The text cut to [maxLines] with an ellipsis; a tap on it shows it whole. [readMore] is the tap's description. */
fun TextView.setTextWithEllipsizing(text: CharSequence, maxLines: Int, readMore: String) {
    this.text = text
    this.maxLines = maxLines
    ellipsize = TextUtils.TruncateAt.END
    contentDescription = readMore
    // Int.MAX_VALUE lifts the limit; nothing clips the text again until this function runs again.
    setOnClickListener { this.maxLines = Int.MAX_VALUE }
}
