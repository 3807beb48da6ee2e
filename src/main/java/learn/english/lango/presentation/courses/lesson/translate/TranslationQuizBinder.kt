/*
 * Builds a FragmentCourseTranslationQuizBinding by hand from a fragment's already-created view,
 * for use with the viewBinding delegate. Each required child is found by ID. If any child is
 * absent, the build fails with a NullPointerException that carries the resource name. It must be
 * invoked only after the fragment's view exists.
 */
package learn.english.lango.presentation.courses.lesson.translate

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import learn.english.lango.R
import learn.english.lango.databinding.FragmentCourseTranslationQuizBinding

class TranslationQuizBinder : (Fragment) -> FragmentCourseTranslationQuizBinding {
    override fun invoke(fragment: Fragment): FragmentCourseTranslationQuizBinding {
        val view = fragment.requireView()

        val btnSpeech: MaterialButton = view.findViewById<MaterialButton>(R.id.btnSpeech)
            ?: throw missingView(view, R.id.btnSpeech)
        val llOptions: LinearLayout = view.findViewById<LinearLayout>(R.id.llOptions)
            ?: throw missingView(view, R.id.llOptions)
        // The guideline is bound only so that the binding object is complete; nothing in this
        // builder reads it.
        val maxButtonsHeightGuideline: Guideline =
            view.findViewById<Guideline>(R.id.maxButtonsHeightGuideline)
                ?: throw missingView(view, R.id.maxButtonsHeightGuideline)

        val svOptions: ScrollView = view.findViewById<ScrollView>(R.id.svOptions)
            ?: throw missingView(view, R.id.svOptions)
        val tvTask: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvTask)
            ?: throw missingView(view, R.id.tvTask)
        val tvTitle: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.tvTitle)
            ?: throw missingView(view, R.id.tvTitle)

        // The root cast throws if the layout root is not a ConstraintLayout. The arguments must
        // stay in the generated constructor's order.
        return FragmentCourseTranslationQuizBinding(
            view as ConstraintLayout,
            btnSpeech,
            llOptions,
            maxButtonsHeightGuideline,
            svOptions,
            tvTask,
            tvTitle
        )
    }

    /**
     * Reports the missing view by its resource name so the failing ID can be read in the crash
     * message.
     */
    private fun missingView(view: View, id: Int): NullPointerException {
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: " + resourceName)
    }
}
