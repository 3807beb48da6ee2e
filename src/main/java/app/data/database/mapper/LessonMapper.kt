/*
 * Converts a stored LessonEntity into CourseInfo, copying its fields and turning typeId and
 * statusId into BookType and CourseStatus through fromApiKey.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.BookType
import learn.english.lango.core.model.CourseInfo
import learn.english.lango.core.model.CourseStatus
import learn.english.lango.data.database.model.entity.course.LessonEntity

class LessonMapper : SuspendMapper<LessonEntity, CourseInfo> {
    /**
     * The suspend override only delegates to mapEntity, which holds all the mapping logic.
     */
    override suspend fun map(input: LessonEntity): CourseInfo {
        return mapEntity(input)
    }

    /**
     * Non-suspend entry point for callers outside a coroutine; it gives the same result as map.
     */
    fun mapEntity(input: LessonEntity): CourseInfo {
        with(input) {
            return CourseInfo(
                id = id,
                title = title,
                description = description,
                coverUrl = coverUrl,
                bookType = BookType.fromApiKey(typeId),
                lessonCount = lessonCount,
                status = CourseStatus.fromApiKey(statusId),
                createdAt = createdAt,
                updatedAt = updatedAt,
                sortOrder = sortOrder
            )
        }
    }

}
