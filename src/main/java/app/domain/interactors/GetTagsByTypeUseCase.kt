/*
 * Fetches one tag type's list from the backend and maps each entry to a domain Tag.
 */
package app.domain.interactors

import app.data.network.mapper.TagFromApiMapper
import learn.english.lango.data.network.LangoApi
import learn.english.lango.domain.entity.Tag
import learn.english.lango.domain.entity.TagType

/** The backend's tags of a type: book genres or article themes. */
class GetTagsByTypeUseCase(private val api: LangoApi, private val tagFromApiMapper: TagFromApiMapper) {
    /**
     * The type is sent as its apiKey. The mapped list keeps the backend's order, and nothing is
     * cached between calls.
     */
    suspend operator fun invoke(type: TagType): List<Tag> = api.getTags(type.apiKey).map { tagFromApiMapper.map(it) }
}
