package app.store.review

/**
 * Wraps the review info object returned by the store.
 */
public data class ReviewInfoWrapper(val data: Any)
