package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiCourse
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.domain.entity.Course
import learn.english.lango.domain.entity.TagType

class CourseFromApiMapper : SuspendMapper<ApiCourse, Course> {

    /**
     * Each content type id goes through toInt before ContentType.fromServerId. tagType is resolved
     * through TagType.fromServerId.
     */
    override suspend fun map(from: ApiCourse): Course =
        Course(
            id = from.id,
            titles = from.titles,
            tagType = from.tagType.let { TagType.fromServerId(it) },
            contentTypes = from.contentTypeIds.map { it.toInt().let { ContentType.fromServerId(it) } }
        )
}
