/*
 * Stateless click handler that only cancels whichever dialog it is attached to.
 */
package app.settings.legal

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.cancel()
  }
}
