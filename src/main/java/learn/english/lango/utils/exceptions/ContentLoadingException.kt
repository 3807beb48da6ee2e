package learn.english.lango.utils.exceptions

/** A book's or article's content could not be loaded. */
class ContentLoadingException : Exception()
