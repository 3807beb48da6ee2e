/*
 * Declares the local data-access contract for lessons, courses, books, exercises, vocabulary and
 * the user's own records such as sessions, reviews, goals, settings and profile. One-shot reads
 * and all writes are suspend functions, so they must be called from a coroutine, while each
 * observe method returns a Flow that callers collect to get values over time. Most bulk deletes
 * take lists of integer IDs, and the per-record getters and setters address one row by its integer
 * ID. The interface holds no state, so storage comes from whatever implements it, and
 * runInTransaction is the one declared way to group several of these calls.
 */
package learn.english.lango.data.local.dao

import kotlinx.coroutines.flow.Flow
import learn.english.lango.db.entity.AchievementEntity
import learn.english.lango.db.entity.ActivityEntity
import learn.english.lango.db.entity.BookEntity
import learn.english.lango.db.entity.ChapterEntity
import learn.english.lango.db.entity.CourseEntity
import learn.english.lango.db.entity.DailyStatsEntity
import learn.english.lango.db.entity.EventEntity
import learn.english.lango.db.entity.ExampleEntity
import learn.english.lango.db.entity.ExerciseEntity
import learn.english.lango.db.entity.GoalEntity
import learn.english.lango.db.entity.LessonEntity
import learn.english.lango.db.entity.LessonStepEntity
import learn.english.lango.db.entity.LessonWordEntity
import learn.english.lango.db.entity.ProfileEntity
import learn.english.lango.db.entity.ReminderEntity
import learn.english.lango.db.entity.ReviewEntity
import learn.english.lango.db.entity.ReviewType
import learn.english.lango.db.entity.SessionEntity
import learn.english.lango.db.entity.SettingsEntity
import learn.english.lango.db.entity.TopicEntity
import learn.english.lango.db.entity.WordMeaningEntity
import learn.english.lango.db.entity.type.Status
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import p0.f.a.b
import p0.f.a.d_2
import p0.f.a.e

/**
 * Local storage access for vocabulary, lessons, courses and related user data.
 */
interface VocabularyDao {
    /**
     * Removes many lessons by ID in one call, while deleteLesson removes a single lesson, so
     * callers with a batch can avoid one suspend call per ID.
     */
    suspend fun deleteLessons(ids: List<Int>)

    suspend fun deleteCourses(ids: List<Int>)

    suspend fun saveLessonWordMeanings(lessonId: Int, meanings: List<WordMeaningEntity>)

    suspend fun saveLessonSteps(lessonId: Int, steps: List<LessonStepEntity>)

    /**
     * saveVocabulary, insertVocabulary and updateVocabulary all take the same List of
     * VocabularyItem, and the signatures alone do not tell them apart, so check the implementation
     * before swapping one for another.
     */
    suspend fun saveVocabulary(items: List<VocabularyItem>)

    /**
     * Returns the same type that setLessonStartedAt and setLessonFinishedAt accept, so a value
     * read here can be written straight back through either setter.
     */
    suspend fun getLessonStartedAt(lessonId: Int): e

    suspend fun deleteBooks(ids: List<Int>)

    suspend fun saveAchievements(achievements: List<AchievementEntity>)

    /**
     * Returns a Flow of a non-null ProfileEntity, so the declared type gives no null value for a
     * missing profile; callers can ask hasProfile first.
     */
    fun observeProfile(): Flow<ProfileEntity>

    suspend fun getLessonTitle(lessonId: Int): String

    suspend fun getVocabulary(): List<VocabularyItem>

    suspend fun saveSession(session: SessionEntity)

    suspend fun getTopics(): List<TopicEntity>

    suspend fun hasPendingChanges(): Boolean

    /**
     * Takes a starting value of type d_2 and returns a list of the same type, the same type that
     * observeDailyStats, setStudyDuration and setDailyWordCount take as their date key.
     */
    suspend fun getStudyDates(from: d_2): List<d_2>

    suspend fun setLessonStatus(lessonId: Int, status: Status)

    fun observeLearnedWordCount(): Flow<Int>

    suspend fun setLessonFavorite(lessonId: Int, favorite: Boolean)

    fun observeBook(bookId: Int): Flow<BookEntity>

    fun observeBooks(): Flow<List<BookEntity>>

    suspend fun getCourseTitle(courseId: Int): String

    suspend fun clearLessons()

    suspend fun getLessonWordMeanings(lessonId: Int): List<WordMeaningEntity>

    fun observeSessions(): Flow<List<SessionEntity>>

    suspend fun setLessonTitle(lessonId: Int, title: String)

    suspend fun saveProfile(profile: ProfileEntity)

    suspend fun saveEvents(events: List<EventEntity>)

    suspend fun hasProfile(): Boolean

    suspend fun getLessonProgress(lessonId: Int): Float

    suspend fun getReviews(): List<ReviewEntity>

    suspend fun isLessonFavorite(lessonId: Int): Boolean

    fun observeSettings(): Flow<SettingsEntity>

    suspend fun getBookTitle(bookId: Int): String

    suspend fun saveGoals(goals: List<GoalEntity>)

    /**
     * Runs the given suspend block, and the signature returns Unit even though it is generic in R,
     * so the block's result cannot be read back through this call.
     */
    suspend fun <R> runInTransaction(block: suspend () -> R)

    suspend fun saveCourseTopics(courseId: Int, topics: List<TopicEntity>)

    suspend fun getLearnedVocabulary(): List<VocabularyItem>

    suspend fun getNewVocabulary(): List<VocabularyItem>

    /**
     * Emits a non-null DailyStatsEntity for one date key, while getDailyStats returns every stored
     * entry as a one-shot list.
     */
    fun observeDailyStats(date: d_2): Flow<DailyStatsEntity>

    fun observeVocabulary(): Flow<List<VocabularyItem>>

    fun observeVocabularyCount(): Flow<Int>

    suspend fun saveBooks(books: List<BookEntity>)

    suspend fun updateVocabulary(items: List<VocabularyItem>)

    suspend fun getCourseDescription(courseId: Int): String

    suspend fun setCourseTitle(courseId: Int, title: String)

    suspend fun deleteLesson(lessonId: Int)

    suspend fun getLessonWords(lessonId: Int): List<LessonWordEntity>

    suspend fun getReminders(): List<ReminderEntity>

    suspend fun deleteExercises(ids: List<Int>)

    suspend fun getLesson(lessonId: Int): LessonEntity

    suspend fun saveExerciseWordMeanings(exerciseId: Int, meanings: List<WordMeaningEntity>)

    suspend fun clearAll()

    /**
     * Unlike the other bulk deletes, which take integer IDs, this one takes whole VocabularyItem
     * objects, so callers need the items themselves and not just their IDs.
     */
    suspend fun deleteVocabulary(items: List<VocabularyItem>)

    suspend fun saveSessions(sessions: List<SessionEntity>)

    suspend fun saveReminders(reminders: List<ReminderEntity>)

    suspend fun getAchievements(): List<AchievementEntity>

    /**
     * Stores the lesson's start time; the value comes back out through getLessonStartedAt.
     */
    suspend fun setLessonStartedAt(lessonId: Int, time: e)

    suspend fun deleteTopics(ids: List<Int>)

    suspend fun getSettings(): SettingsEntity

    suspend fun isLessonCompleted(lessonId: Int): Boolean

    suspend fun saveActivities(activities: List<ActivityEntity>)

    suspend fun getBookChapters(bookId: Int): List<ChapterEntity>

    suspend fun getExerciseWordMeanings(exerciseId: Int): List<WordMeaningEntity>

    /**
     * Writes a Long duration for one date key; the unit of the Long is not fixed by this
     * signature.
     */
    suspend fun setStudyDuration(date: d_2, duration: Long)

    suspend fun getCourseWords(courseId: Int): List<LessonWordEntity>

    suspend fun getReviewsByType(type: ReviewType): List<ReviewEntity>

    suspend fun deleteChapters(ids: List<Int>)

    fun observeCourseTopics(courseId: Int): Flow<List<TopicEntity>>

    suspend fun getExerciseTitle(exerciseId: Int): String

    suspend fun deleteCourse(courseId: Int)

    suspend fun getExercise(exerciseId: Int): ExerciseEntity

    fun observeExercise(exerciseId: Int): Flow<ExerciseEntity>

    suspend fun saveSettings(settings: SettingsEntity)

    suspend fun setLessonCompleted(lessonId: Int, completed: Boolean)

    suspend fun getChapterTitle(chapterId: Int): String

    /**
     * One of three vocabulary writes with the same parameter list; see the note on saveVocabulary.
     */
    suspend fun insertVocabulary(items: List<VocabularyItem>)

    suspend fun getWordExamples(wordId: Int): List<ExampleEntity>

    suspend fun clearVocabulary()

    suspend fun saveReviews(reviews: List<ReviewEntity>)

    suspend fun setBookTitle(bookId: Int, title: String)

    suspend fun setDailyWordCount(date: d_2, count: Int)

    suspend fun isBookFavorite(bookId: Int): Boolean

    suspend fun getReviewVocabulary(): List<VocabularyItem>

    suspend fun saveCourse(course: CourseEntity)

    fun observeActivities(date: d_2): Flow<List<ActivityEntity>>

    suspend fun setCourseStatus(courseId: Int, status: Status)

    suspend fun getCourseTopics(courseId: Int): List<TopicEntity>

    suspend fun setBookFavorite(bookId: Int, favorite: Boolean)

    suspend fun getProfile(): ProfileEntity

    suspend fun clearReviews()

    suspend fun setChapterTitle(chapterId: Int, title: String)

    suspend fun getLatestSession(): SessionEntity

    suspend fun getCourseProgress(courseId: Int): Float

    /**
     * Has the same parameters as saveLessonSteps, so which one to call depends on the
     * implementation's handling of steps the lesson already has.
     */
    suspend fun replaceLessonSteps(lessonId: Int, steps: List<LessonStepEntity>)

    suspend fun getGoals(): List<GoalEntity>

    suspend fun setLessonProgress(lessonId: Int, progress: Float)

    fun observeLesson(lessonId: Int): Flow<LessonEntity>

    suspend fun isCourseCompleted(courseId: Int): Boolean

    suspend fun saveWordExamples(examples: List<ExampleEntity>)

    suspend fun saveChapters(chapters: List<ChapterEntity>)

    /**
     * Emits values of type b over time, the same type that getLastSyncTime returns once.
     */
    fun observeLastSyncTime(): Flow<b>

    suspend fun deleteExamples(ids: List<Int>)

    suspend fun setLessonFinishedAt(lessonId: Int, time: e)

    fun observeExercises(): Flow<List<ExerciseEntity>>

    /**
     * The only member that is neither a suspend function nor a Flow, so it can be called outside a
     * coroutine.
     */
    fun getLastSyncTime(): b

    suspend fun deleteSessions(ids: List<Int>)

    suspend fun setCourseProgress(courseId: Int, progress: Float)

    suspend fun setExerciseTitle(exerciseId: Int, title: String)

    /**
     * Returns an Int score, while getLessonProgress returns a Float, so the two values are kept
     * separately and set through setLessonScore and setLessonProgress.
     */
    suspend fun getLessonScore(lessonId: Int): Int

    suspend fun deleteBook(bookId: Int)

    suspend fun setLessonScore(lessonId: Int, score: Int)

    suspend fun getCourseSubtitle(courseId: Int): String

    suspend fun deleteExercise(exerciseId: Int)

    suspend fun getBooks(): List<BookEntity>

    suspend fun getDailyStats(): List<DailyStatsEntity>

    fun observeCourse(courseId: Int): Flow<CourseEntity>

    suspend fun getCourseScore(courseId: Int): Int

    suspend fun setCourseDescription(courseId: Int, description: String)

    suspend fun getBook(bookId: Int): BookEntity

    suspend fun setLessonDescription(lessonId: Int, description: String)

    suspend fun deleteAchievements(ids: List<Int>)

    suspend fun getLessonDescription(lessonId: Int): String

    suspend fun isExerciseCompleted(exerciseId: Int): Boolean

    /**
     * Has the same parameter as saveSettings; the signatures alone do not say how the two calls
     * differ.
     */
    suspend fun updateSettings(settings: SettingsEntity)

    suspend fun deleteReminders(ids: List<Int>)
}
