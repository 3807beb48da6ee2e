/*
 * Rebuilds a Course from a stored CourseEntity, keeping id and names and turning the stored type
 * key and each level key back into TagType and ContentType values.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.ContentType
import learn.english.lango.core.model.Course
import learn.english.lango.core.model.TagType
import learn.english.lango.data.database.model.entity.CourseEntity

class ChapterTranslationFromEntityMapper : SuspendMapper<CourseEntity, Course> {
    override suspend fun map(input: CourseEntity): Course {
        with(input) {
            // Level order is kept because map walks the list in order, and an empty levels list
            // gives no content types.
            return Course(
                id = id,
                names = names,
                tagType = TagType.fromApiKey(type),
                contentTypes = levels.map { ContentType.fromApiKey(it) }
            )
        }
    }
}
