/*
 * Keeps the last course list fetched in a state flow. Observers get every list fetched afterwards,
 * getCourses reuses the cached one, and every lesson completion or progress sync fetches it again.
 * Exercises done are queued in memory by lesson and sent in one batch, and only what the backend
 * accepted is removed.
 */
package app.data.repositories

import app.courses.model.CourseListItem
import app.domain.models.Chapter
import app.domain.models.CourseContent
import app.domain.models.CourseDetails
import app.domain.models.LessonProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.model.ApiExercisesProgress

/** The courses with the user's progress and selected lesson, as the backend keeps them; the last list fetched is shared. */
class CoursesRepository(private val api: LangoApi) {
    private val courses = MutableStateFlow<List<CourseListItem>?>(null)

    /**
     * Nothing is emitted until the first fetch.
     */
    fun observeCourses(): Flow<List<CourseListItem>> = courses.filterNotNull()

    suspend fun refreshCourses() {
        courses.value = api.getCourses()
    }

    /**
     * Fetches only when nothing is cached; refreshCourses is what brings a newer list.
     */
    suspend fun getCourses(): List<CourseListItem> = courses.value ?: api.getCourses().also { courses.value = it }

    suspend fun selectLesson(lessonId: Int) = api.selectLesson(mapOf("lessonId" to lessonId))

    /** The first lesson of the current course. */
    suspend fun selectFirstLesson() = api.selectLesson(emptyMap())

    suspend fun markLessonCompleted(chapterId: Int, nextChapterId: Int?) {
        // A null next id goes into the map as null.
        api.completeLesson(mapOf("lessonId" to chapterId, "nextLessonId" to nextChapterId))
        // Refetched so that observers see the new progress.
        refreshCourses()
    }

    suspend fun getLesson(lessonId: Int) = api.getLesson(lessonId)

    /** The exercises done since the last sync, by lesson. */
    private val unsyncedProgress = mutableMapOf<Int, MutableSet<Int>>()

    fun saveExerciseDone(lessonId: Int, exerciseId: Int) = synchronized(unsyncedProgress) {
        // A set per lesson, so an exercise done twice is queued once.
        unsyncedProgress.getOrPut(lessonId) { mutableSetOf() } += exerciseId
    }

    suspend fun syncExercisesProgress() {
        // A copy is taken under the lock, so saves can go on while it is being sent.
        val progress = synchronized(unsyncedProgress) { unsyncedProgress.map { (lessonId, ids) -> ApiExercisesProgress(lessonId, ids.toList()) } }
        if (progress.isEmpty()) return
        // If sending throws, nothing is removed, and the whole queue waits for the next sync.
        api.sendExercisesProgress(progress)
        // Taken out of the queue only once the backend took them.
        synchronized(unsyncedProgress) { progress.forEach { unsyncedProgress[it.lessonId]?.run { removeAll(it.exerciseIds); if (isEmpty()) unsyncedProgress -= it.lessonId } } }
        // Refetched so that the list shows the synced progress.
        refreshCourses()
    }

    /** The lessons of the course that holds the given one, with their completion. */
    suspend fun getCourseContent(chapterId: Int): CourseContent {
        // A chapter that is in no course gives null lessons, so both parts of the CourseContent
        // get null.
        val lessons = getCourses().find { course -> course.courseItems.any { it.lesson.lessonId == chapterId } }?.courseItems
        return CourseContent(
            lessons?.map { Chapter(it.lesson.lessonId) },
            CourseDetails(lessons?.map { LessonProgress(it.lesson.lessonId, it.progress == 100f) })
        )
    }
}
