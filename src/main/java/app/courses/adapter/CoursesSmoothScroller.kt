/*
 * Smooth scroller that lines up the target item's top with the list's top when scrolling
 * vertically.
 */
package app.courses.adapter

import android.content.Context
import learn.english.lango.presentation.courses.courses_screen.CoursesFragment
import androidx.recyclerview.widget.LinearSmoothScroller

class CoursesSmoothScroller(
    fragment: CoursesFragment,
    context: Context
) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
