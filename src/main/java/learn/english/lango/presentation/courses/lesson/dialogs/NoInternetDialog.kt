/*
 * A bottom sheet whose two buttons post the same result key with different action codes, then
 * close it.
 */
package learn.english.lango.presentation.courses.lesson.dialogs

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import app.ui.dialog.BottomSheetBase
import learn.english.lango.R

/** The media of an exercise could not load: try again (action 1) or leave (action 2), answered under no_internet_dialog_key. */
class NoInternetDialog : BottomSheetBase(R.layout.dialog_no_internet) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout without the button fail at once.
        view.findViewById<View>(R.id.btnRetry)!!.setOnClickListener { answer(1) }
        view.findViewById<View>(R.id.btnExit)!!.setOnClickListener { answer(2) }
    }

    private fun answer(action: Int) {
        // Posted before dismiss; the listener tells retry from exit by action_key alone.
        setFragmentResult("no_internet_dialog_key", bundleOf("action_key" to action))
        dismiss()
    }

    companion object {
        fun newInstance() = NoInternetDialog()
    }
}
