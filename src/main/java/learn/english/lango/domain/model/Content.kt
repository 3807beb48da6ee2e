package learn.english.lango.domain.model

import learn.english.lango.domain.entity.ContentType

/** A book or an article of the library. */
data class Content(val id: Int, val type: ContentType, val title: String)
