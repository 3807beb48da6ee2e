package learn.english.lango.domain.model

import learn.english.lango.domain.entity.Course

/** A book genre or article theme that the user may pick: the backend's courses of tags. */
typealias Tag = Course
