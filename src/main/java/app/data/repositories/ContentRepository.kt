/*
 * Wraps the backend API for library content and keeps two kinds of file under filesDir.
 * library.json holds the last library rows downloaded and is used when the backend fails. Each
 * chapter gets its own JSON file, written on first read. Both are stored with Gson, so rows and
 * chapters round-trip through their JSON form.
 */
package app.data.repositories

import app.data.model.CategoryModel
import app.domain.model.BookChapter
import app.domain.model.ChapterDetails
import com.google.gson.Gson
import java.io.File
import learn.english.lango.data.network.LangoApi
import learn.english.lango.domain.model.LibraryCategoryType

/**
 * The library's books and articles, with the user's bookmarks and reading, as the backend keeps them;
 * the chapters downloaded for reading are kept in [filesDir].
 */
class ContentRepository(private val api: LangoApi, private val filesDir: File) {
    private val gson = Gson()

    suspend fun getLibrary() = api.getLibrary()

    /** Bookmarks the content, or takes its bookmark off; whether it is bookmarked now. */
    suspend fun toggleBookmark(id: Int): Boolean = api.toggleBookmark(id)

    /** The rows of the library (v2); without the backend, those last downloaded. */
    suspend fun getCategories(): List<CategoryModel> = try {
        api.getLibraryCategories()
    } catch (e: Exception) {
        // Any failure of the backend falls back to library.json. When there is no such file, the
        // backend's error is thrown.
        libraryFile.takeIf { it.isFile }?.let { gson.fromJson(it.readText(), Array<CategoryModel>::class.java).toList() } ?: throw e
    }

    /** Keeps the library's rows on the device. */
    suspend fun downloadCategories() = api.getLibraryCategories().let { libraryFile.writeText(gson.toJson(it)) }

    /**
     * Built anew on every use; the path is fixed.
     */
    private val libraryFile get() = File(filesDir, "library.json")

    /** One list of the library: all of a row, or the user's bookmarks. */
    suspend fun getCategory(type: LibraryCategoryType) = api.getLibraryCategory(type)

    suspend fun getBook(id: Int) = api.getBook(id)

    suspend fun updateLastReadChapter(chapter: BookChapter) = api.updateLastReadChapter(chapter)

    /** The chapter's text, downloaded once and then read from the device. */
    suspend fun getChapterDetails(id: Int): ChapterDetails {
        val file = chapterFile(id)
        // A stored chapter is always read from disk, and the backend isn't asked for it again.
        if (file.isFile) return gson.fromJson(file.readText(), ChapterDetails::class.java)
        // The chapters folder is created before the first write. The backend's chapter is returned
        // after it is stored.
        return api.getChapter(id).also { file.parentFile?.mkdirs(); file.writeText(gson.toJson(it)) }
    }

    /** The chapter after this one in its book ([lessonId]), or null after the last. */
    suspend fun getNextChapterId(chapterId: Int, lessonId: Int) = api.getNextChapter(chapterId, lessonId).chapterId

    suspend fun getArticle(id: Int) = api.getArticle(id)

    /**
     * Checks the same file that getChapterDetails writes.
     */
    fun isChapterDownloaded(id: Int) = chapterFile(id).isFile

    /**
     * For example, chapter 42 is at filesDir/chapters/42.json.
     */
    private fun chapterFile(id: Int) = File(filesDir, "chapters/$id.json")
}
