/*
 * Click handler for a dialog button that asks the fragment's view model to delete the user, then
 * cancels the dialog.
 */
package app.settings.legal

import android.content.DialogInterface
import learn.english.lango.presentation.home.settings.legal.SettingsLegalFragment

class DeleteUserDialogListener(private val fragment: SettingsLegalFragment) :
  DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface, which: Int) {
    fragment.viewModel.deleteUser()
    dialog.cancel()
  }
}
