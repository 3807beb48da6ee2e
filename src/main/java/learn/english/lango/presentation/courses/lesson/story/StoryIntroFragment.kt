/*
 * Shows the intro page of a story exercise and moves the lesson on when the start button is
 * tapped. Content comes from the shared lesson view model's exerciseState. It is drawn only when
 * the emitted item is a StoryPage whose exerciseId matches this fragment's argument, so pages
 * meant for other exercises are ignored. The dark surface, the start button's click handler and
 * the inset margins are set up independently of that data.
 */
package learn.english.lango.presentation.courses.lesson.story

import android.graphics.Color
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import learn.english.lango.utils.extensions.isDarkTheme
import learn.english.lango.R
import learn.english.lango.domain.model.courses.exercises.StoryPage
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as StoryIntroArgs
import learn.english.lango.utils.extensions.updateMargins

class StoryIntroFragment : BaseExerciseFragment(R.layout.fragment_story_intro) {
    val binding by viewBinding(StoryIntroBinder())

    /**
     * Read lazily, on first use inside the observer, so the arguments must be attached before the
     * first StoryPage arrives; a missing key fails with IllegalArgumentException instead of
     * silently defaulting to 0.
     */
    private val exerciseId: Int by lazy {
        val bundle = requireArguments()
        bundle.classLoader = StoryIntroArgs::class.java.classLoader
        if (!bundle.containsKey("exerciseId")) {
            throw IllegalArgumentException("Required argument \"exerciseId\" is missing and does not have an android:defaultValue")
        }
        bundle.getInt("exerciseId")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dark theme background
        binding.darkThemeSurface.visibility = if (requireContext().isDarkTheme()) View.VISIBLE else View.GONE

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed and
        // re-fires with the latest state when the view is recreated.
        lessonViewModel.exerciseState.observe(viewLifecycleOwner) { item ->
            when (item) {
                is StoryPage -> {
                    if (item.exerciseId == exerciseId) {
                        // parseColor throws IllegalArgumentException if backgroundColor is not a
                        // colour string it understands, such as "#RRGGBB".
                        binding.root.setBackgroundColor(Color.parseColor(item.backgroundColor))
                        binding.introContent.text = item.text
                        // The image fades in over 300 ms; only introContent, introIcon and the
                        // background are filled here, so introTitle and ivIntroImage keep whatever
                        // the layout gives them.
                        Glide.with(binding.introIcon)
                            .load(item.imageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(binding.introIcon)
                    }
                }
            }
        }
        // The event is logged before goNext so it is recorded even if advancing replaces this
        // fragment.
        binding.btnStart.setOnClickListener {
            lessonViewModel.logEvent("action" to "go_to_dialog")

            lessonViewModel.goNext()
        }
    }

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // For example, a 48 px navigation bar inset plus a 16 px space_regular puts the button 64
        // px above the bottom edge.
        binding.btnStart.updateMargins(
            bottom = bottom + resources.getDimensionPixelSize(R.dimen.space_regular)
        )
    }
}
