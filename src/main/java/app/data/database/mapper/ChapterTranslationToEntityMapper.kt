/*
 * Counterpart of ChapterTranslationFromEntityMapper that flattens a Course into a CourseEntity for
 * storage, writing tagType and each content type, in list order, as their apiKey values.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.Course
import learn.english.lango.data.database.model.entity.CourseEntity

class ChapterTranslationToEntityMapper : SuspendMapper<Course, CourseEntity> {
    override suspend fun map(input: Course): CourseEntity {
        with(input) {
            return CourseEntity(
                id = id,
                names = names,
                type = tagType.apiKey,
                levels = contentTypes.map { it.apiKey }
            )
        }
    }

}
