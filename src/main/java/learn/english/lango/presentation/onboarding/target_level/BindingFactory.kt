/*
 * Builds the target-level screen's view binding from a fragment's existing root view by finding
 * the continue button, the list and two text views in a fixed order. The first view that is not
 * found ends the search, and its resource name goes into a NullPointerException.
 */
package learn.english.lango.presentation.onboarding.target_level

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.FragmentObTargetLevelBinding
import learn.english.lango.R

class BindingFactory : Function1<Fragment, FragmentObTargetLevelBinding> {
    /**
     * requireView throws if the fragment has no view, so this can only run while the fragment's
     * view exists.
     */
    override fun invoke(fragment: Fragment): FragmentObTargetLevelBinding {
        val view = fragment.requireView()
        // Id of the view being looked up, reported when it is missing
        var id = R.id.btnContinue
        val btnContinue = view.findViewById<Button>(R.id.btnContinue)
        if (btnContinue != null) {
            id = R.id.rvList
            val rvList = view.findViewById<RecyclerView>(R.id.rvList)
            if (rvList != null) {
                id = R.id.tvSubtitle
                val tvSubtitle = view.findViewById<TextView>(R.id.tvSubtitle)
                if (tvSubtitle != null) {
                    id = R.id.tvTitle
                    val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                    if (tvTitle != null) {
                        // The root is cast to ConstraintLayout, so a layout with a different root
                        // type fails here with a ClassCastException, not the missing-view error.
                        return FragmentObTargetLevelBinding(view as ConstraintLayout, btnContinue, rvList, tvSubtitle, tvTitle)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
