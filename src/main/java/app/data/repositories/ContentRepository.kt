package app.data.repositories

import learn.english.lango.data.network.LangoApi

/** The library's books and articles, with the user's bookmarks, as the backend keeps them. */
class ContentRepository(private val api: LangoApi) {
    suspend fun getLibrary() = api.getLibrary()

    /** Bookmarks the content, or takes its bookmark off; whether it is bookmarked now. */
    suspend fun toggleBookmark(id: Int): Boolean = api.toggleBookmark(id)
}
