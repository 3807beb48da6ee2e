/*
 * Finishes a chapter. It loads the course content for that chapter and picks the next unfinished
 * chapter, searching first after it and then wrapping round to the start. The chosen id goes to a
 * unique select-lesson work request and to the repository's completion record, and then a rate-us
 * trigger is posted. invoke calls findNextChapter on two sub-lists to do the search.
 */
package app.domain.interactors

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.data.repositories.CoursesRepository
import app.domain.models.Chapter
import app.domain.models.LessonProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import learn.english.lango.workers.SelectLessonWorker

class CompleteLessonInteractor(
    private val coursesRepository: CoursesRepository,
    private val workManager: WorkManager,
    private val rateUsTriggers: RateUsTriggersFlowUseCase
) {
    /**
     * Scans in list order and returns the first chapter whose progress entry (uuid matched against
     * chapterId) exists and is not completed; chapters with no entry are skipped, and an empty
     * list returns null.
     */
    fun findNextChapter(chapters: List<Chapter>, lessons: List<LessonProgress>): Chapter? {
        for (chapter in chapters) {
            val lesson: LessonProgress? = lessons.find { it.uuid == chapter.chapterId }
            if (lesson != null && !lesson.isCompleted) return chapter
        }
        return null
    }

    suspend operator fun invoke(
        chapterId: Int
    ) = withContext(Dispatchers.Default) {
        // получить список глав информацию о прогрессе по ним
        val content = coursesRepository.getCourseContent(chapterId)
        // If chapters or lessons is null, the call ends here: no work is enqueued, nothing is
        // marked completed and no trigger is posted.
        val chapters = content.chapters ?: return@withContext
        val lessons = content.details?.lessons ?: return@withContext

        // выбрать следующую еще не пройденную главу и записать это событие

        // определить переданную главу
        val chapterIndex = chapters.indexOfFirst { it.chapterId == chapterId }
        val nextChapter: Chapter? = if (chapterIndex != -1) {
            // Example: a finished chapter at index 2 of 5 searches indices 3–4, then 0–1, and
            // never index 2 itself.
            findNextChapter(chapters.subList(chapterIndex + 1, chapters.size), lessons) // ищем следующую после нее
                ?: findNextChapter(chapters.subList(0, chapterIndex), lessons) // если не нашли между (chapter, last]. ищем между [first, chapter)
        } else {
            null
        }

        // стартуем задачу на выбор следующего урока
        val request = OneTimeWorkRequestBuilder<SelectLessonWorker>()
            .setConstraints(SelectLessonWorker.constraints)
            .setInputData(workDataOf("lesson_id" to nextChapter?.chapterId))
            .build()

        workManager.enqueueUniqueWork("select_lesson_worker", ExistingWorkPolicy.REPLACE, request)
        coursesRepository.markLessonCompleted(chapterId = chapterId, nextChapterId = nextChapter?.chapterId)
        rateUsTriggers.post(RateUsTrigger("lesson_completed"))
    }
}
