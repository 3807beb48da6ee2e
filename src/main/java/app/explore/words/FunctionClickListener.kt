/*
 * Adapts a (View) -> Unit function to View.OnClickListener and passes it the clicked view.
 */
package app.explore.words

import android.view.View

class FunctionClickListener(val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        function(v!!)
    }
}
