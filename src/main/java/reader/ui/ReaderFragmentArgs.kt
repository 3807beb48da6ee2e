/*
 * Rebuilds the reader fragment's navigation arguments from a Bundle and insists on a non-null
 * readerContentParams entry.
 */
package reader.ui

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import learn.english.lango.domain.model.ReaderContentParams

data class ReaderFragmentArgs(
    val readerContentParams: ReaderContentParams
) {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ReaderFragmentArgs {
      // The fragment's class loader is set so the stored parcelable or serializable params can be
      // read back.
      bundle.setClassLoader(ReaderFragmentArgs::class.java.classLoader)
      val __readerContentParams : ReaderContentParams?
      if (bundle.containsKey("readerContentParams")) {
        // This type check guards the cast; a params type that is neither fails with
        // UnsupportedOperationException.
        if (Parcelable::class.java.isAssignableFrom(ReaderContentParams::class.java) ||
            Serializable::class.java.isAssignableFrom(ReaderContentParams::class.java)) {
          __readerContentParams = bundle.get("readerContentParams") as ReaderContentParams?
        } else {
          throw UnsupportedOperationException(ReaderContentParams::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null value and a missing key both throw IllegalArgumentException, so a returned
        // instance always holds params.
        if (__readerContentParams == null) {
          throw IllegalArgumentException("Argument \"readerContentParams\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"readerContentParams\" is missing and does not have an android:defaultValue")
      }
      return ReaderFragmentArgs(__readerContentParams)
    }
  }
}
