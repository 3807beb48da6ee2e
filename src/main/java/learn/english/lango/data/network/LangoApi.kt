/*
 * Retrofit interface for the backend. Each suspend method sends one request on a path relative to
 * the base URL and returns the converted body. It throws when the HTTP status is a failure. Some
 * calls return raw JsonObject or nothing, leaving the payload to the caller.
 */
package learn.english.lango.data.network

import learn.english.lango.data.network.model.ApiScreenList
import learn.english.lango.data.network.model.ApiTag
import learn.english.lango.data.network.model.ApiSession
import learn.english.lango.data.network.model.request.ApiNpsRequest
import learn.english.lango.data.network.model.request.ApiResetPasswordRequest
import learn.english.lango.data.network.model.request.ApiSignInRequest
import learn.english.lango.data.network.model.request.ApiSignUpAnonymouslyData
import app.courses.model.CourseListItem
import learn.english.lango.domain.model.courses.Lesson
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's endpoints that the app calls. */
interface LangoApi {
    @GET("onboarding/flow")
    suspend fun getObFlow(): ApiScreenList

    /**
     * type becomes a query parameter, as in tags?type=x.
     */
    @GET("tags")
    suspend fun getTags(@Query("type") type: String): List<ApiTag>

    @POST("auth/sign-up")
    suspend fun signUp(@Body data: ApiSignUpAnonymouslyData): ApiSession

    @POST("auth/sign-in")
    suspend fun signIn(@Body request: ApiSignInRequest): ApiSession

    /**
     * With a Unit result the body is not read; only a successful status matters.
     */
    @POST("auth/reset-password")
    suspend fun resetPassword(@Body request: ApiResetPasswordRequest)

    @POST("nps")
    suspend fun sendNps(@Body request: ApiNpsRequest)

    /**
     * The whole list is sent as one JSON array.
     */
    @POST("purchases")
    suspend fun sendPurchases(@Body purchases: List<learn.english.lango.data.network.model.ApiPurchase>)

    /**
     * The response body must be a bare JSON number for the Int result.
     */
    @GET("vocabulary/words-count")
    suspend fun getWordsCount(@Query("trainingType") trainingType: String): Int

    /**
     * Course list items are read straight into app models, with no Api* type in between.
     */
    @GET("courses")
    suspend fun getCourses(): List<CourseListItem>

    /** Selects the given lesson ("lessonId"), or without one the first of the current course. */
    @POST("lessons/select")
    suspend fun selectLesson(@Body request: Map<String, Int>)

    /**
     * Unlike selectLesson, this map's values may be null.
     */
    @POST("lessons/complete")
    suspend fun completeLesson(@Body request: Map<String, Int?>)

    /**
     * lessonId fills the path, as in lessons/42.
     */
    @GET("lessons/{lessonId}")
    suspend fun getLesson(@Path("lessonId") lessonId: Int): Lesson

    @POST("vocabulary/add")
    suspend fun addToVocabulary(@Body items: List<learn.english.lango.data.network.model.ApiVocabularyItem>)

    @POST("progress")
    suspend fun sendExercisesProgress(@Body progress: List<learn.english.lango.data.network.model.ApiExercisesProgress>)

    @GET("library")
    suspend fun getLibrary(): List<learn.english.lango.domain.model.LibraryItem>

    /**
     * A POST with no body; the id goes in the path.
     */
    @POST("bookmarks/{contentId}")
    suspend fun toggleBookmark(@Path("contentId") contentId: Int): Boolean

    @GET("library/categories")
    suspend fun getLibraryCategories(): List<app.data.model.CategoryModel>

    /**
     * Retrofit writes the enum into the path by its string form, which by default is the
     * constant's name.
     */
    @GET("library/categories/{type}")
    suspend fun getLibraryCategory(@Path("type") type: learn.english.lango.domain.model.LibraryCategoryType): app.data.model.CategoryModel

    @GET("books/{bookId}")
    suspend fun getBook(@Path("bookId") bookId: Int): app.domain.model.BookDetails

    @POST("books/last-chapter")
    suspend fun updateLastReadChapter(@Body chapter: app.domain.model.BookChapter): app.domain.model.BookChapter

    @GET("chapters/{chapterId}")
    suspend fun getChapter(@Path("chapterId") chapterId: Int): app.domain.model.ChapterDetails

    /**
     * Both ids are sent: next-chapter/12?bookId=3.
     */
    @GET("next-chapter/{chapterId}")
    suspend fun getNextChapter(@Path("chapterId") chapterId: Int, @retrofit2.http.Query("bookId") bookId: Int): app.domain.model.NextChapter

    /**
     * Articles come back as ChapterDetails, the same shape as book chapters.
     */
    @GET("articles/{articleId}")
    suspend fun getArticle(@Path("articleId") articleId: Int): app.domain.model.ChapterDetails

    /**
     * Returns a raw JsonObject, so no model binds the response.
     */
    @POST("vocabulary/status")
    suspend fun setVocabularyStatus(@Body status: learn.english.lango.data.network.model.ApiVocabularyStatus): com.google.gson.JsonObject

    @GET("vocabulary")
    suspend fun getVocabulary(): List<learn.english.lango.data.network.model.ApiVocabularyEntry>

    @GET("vocabulary/words-of-the-day")
    suspend fun getWordsOfTheDay(): List<learn.english.lango.domain.model.WordOfTheDay>

    /**
     * Sends the finished session and gets the training days back in the same call.
     */
    @POST("training/complete")
    suspend fun completeTraining(@Body session: learn.english.lango.data.network.model.ApiTrainingSession): learn.english.lango.data.network.model.ApiTrainingDays

    @GET("user")
    suspend fun getUser(): app.domain.models.User

    /**
     * A POST without a body; the JSON reply is returned unparsed.
     */
    @POST("user/delete")
    suspend fun deleteUser(): com.google.gson.JsonObject

    @GET("user/settings")
    suspend fun getUserSettings(): app.data.model.LessonSettings

    @GET("user/interests")
    suspend fun getInterests(): List<Int>

    /**
     * Returns a list of ids, the same shape as getInterests.
     */
    @POST("user/interests/update")
    suspend fun setInterests(@Body interests: learn.english.lango.data.network.model.ApiInterests): List<Int>
}
