package app.domain.interactors

import app.data.network.mapper.CourseFromApiMapper
import learn.english.lango.data.network.LangoApi
import learn.english.lango.domain.entity.Course
import learn.english.lango.domain.entity.TagType

/** The backend's tags of a type: book genres or article themes. */
class GetTagsByTypeUseCase(private val api: LangoApi, private val courseFromApiMapper: CourseFromApiMapper) {
    suspend operator fun invoke(type: TagType): List<Course> = api.getTags(type.apiKey).map { courseFromApiMapper.map(it) }
}
