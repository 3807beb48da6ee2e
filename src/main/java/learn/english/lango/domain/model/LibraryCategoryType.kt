package learn.english.lango.domain.model

/** A list of the library: the user's bookmarks, or all books or articles. */
enum class LibraryCategoryType(val analyticsTitle: String) { MY_LIST("my_list"), BOOKS("books"), ARTICLES("articles") }
