/*
 * Reads the book details' id out of its argument bundle, and builds the global route into the
 * reader carrying the chosen content parameters.
 */
package learn.english.lango.presentation.book

import android.os.Bundle
import androidx.core.os.bundleOf
import app.core.main.GlobalDirections
import learn.english.lango.R
import learn.english.lango.domain.model.ReaderContentParams

/** The book details' argument, as ContentNavigator bundles it. */
class BookDetailsArgs(val bookId: Int) {
    companion object {
        /**
         * A missing key reads as 0, the Bundle default for getInt.
         */
        fun fromBundle(bundle: Bundle) = BookDetailsArgs(bundle.getInt("bookId"))
    }
}

object BookDetailsFragmentDirections {
    fun bookDetailsToReader(readerContentParams: ReaderContentParams) =
        GlobalDirections(R.id.global_to_reader, bundleOf("readerContentParams" to readerContentParams))
}
