/*
 * Builds a FragmentStoryIntroBinding by hand from a fragment's already-created view, so it can be
 * handed to the viewBinding delegate. Each child view is looked up by its ID. If any lookup fails,
 * the build stops with a NullPointerException that names the missing resource. The fragment's view
 * must exist when this is invoked, because requireView throws otherwise.
 */
package learn.english.lango.presentation.courses.lesson.story

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import learn.english.lango.R
import learn.english.lango.databinding.FragmentStoryIntroBinding

class StoryIntroBinder : (Fragment) -> FragmentStoryIntroBinding {
    override fun invoke(fragment: Fragment): FragmentStoryIntroBinding {
        val view = fragment.requireView()

        val btnStart: MaterialButton = view.findViewById<MaterialButton>(R.id.btnStart)
            ?: throw missingView(view, R.id.btnStart)
        val cvDescriptionCard: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.cvDescriptionCard)
            ?: throw missingView(view, R.id.cvDescriptionCard)
        val darkThemeSurface: View = view.findViewById<View>(R.id.dark_theme_surface)
            ?: throw missingView(view, R.id.dark_theme_surface)
        val introContent: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.introContent)
            ?: throw missingView(view, R.id.introContent)
        val introIcon: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.introIcon)
            ?: throw missingView(view, R.id.introIcon)
        val introTitle: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.introTitle)
            ?: throw missingView(view, R.id.introTitle)
        val ivIntroImage: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.ivIntroImage)
            ?: throw missingView(view, R.id.ivIntroImage)

        // The root must really be a ConstraintLayout or this cast throws a ClassCastException. The
        // arguments follow the order of the generated binding's constructor, so reordering them
        // would put views into the wrong fields.
        return FragmentStoryIntroBinding(
            view as ConstraintLayout,
            btnStart,
            cvDescriptionCard,
            darkThemeSurface,
            introContent,
            introIcon,
            introTitle,
            ivIntroImage
        )
    }

    /**
     * Resolves the ID to its full resource name so the error says which view is absent rather than
     * showing a bare integer.
     */
    private fun missingView(view: View, id: Int): NullPointerException {
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: " + resourceName)
    }
}
