package learn.english.lango.presentation.courses.lesson.story

import android.graphics.Color
import android.os.Bundle
import android.view.View
import h0.p.u0.s0
import j0.e.a.n.w.f.c
import j0.j.b.f.b.A3
import j0.j.b.f.b.R1
import learn.english.lango.R
import d.a.a.g0.c.c1.userstory.StoryPage
import learn.english.lango.presentation.common.BaseFragment2
import p0.a.a.x.k0

class StoryIntroFragment : BaseFragment2(R.layout.fragment_story_intro) {
    val binding by s0(StoryIntroBinder())

    /**
     * Read on first access; throws IllegalArgumentException when the arguments lack "exerciseId",
     * so the fragment must be created with it.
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
        binding.darkThemeSurface.visibility = if (R1(requireContext())) View.VISIBLE else View.GONE

        lessonViewModel().exerciseState.observe(viewLifecycleOwner) { item ->
            val it = binding
            when (item) {
                is StoryPage -> {
                    // The exercise state is shared across the lesson, so only the page whose
                    // exerciseId matches this fragment's is rendered. Other pages are ignored.
                    if (item.exerciseId == exerciseId) {
                        // Color.parseColor throws IllegalArgumentException if backgroundColor is
                        // not a valid color string.
                        it.root.setBackgroundColor(Color.parseColor(item.backgroundColor))
                        it.introContent.text = item.text
                        val request = A3(it.introIcon)
                            .u(item.imageUrl)
                            .r()
                        val transition = c()
                        transition.j = j0.e.a.r.i.a(300, false)
                        request.N = transition
                        request.Q = false
                        request.J(it.introIcon)
                    }
                }
            }
        }
        binding.btnStart.setOnClickListener {
            lessonViewModel().logEvent("action" to "go_to_dialog")

            lessonViewModel().goNext()
        }
    }

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // Adds the regular spacing on top of the bottom inset, so the button stays clear of it
        // with room to spare.
        binding.btnStart.k0(
            bottom = bottom + resources.getDimensionPixelSize(R.dimen.space_regular)
        )
    }
}
