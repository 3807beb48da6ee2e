/*
 * Maps a backend tag to the domain Tag. The id and titles are copied, while the tag type and each
 * content type are looked up by their server ids.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiTag
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.domain.entity.Tag
import learn.english.lango.domain.entity.TagType

class TagFromApiMapper : SuspendMapper<ApiTag, Tag> {

    /**
     * Each content type id goes through toInt before ContentType.fromServerId. tagType is resolved
     * through TagType.fromServerId.
     */
    override suspend fun map(from: ApiTag): Tag =
        Tag(
            id = from.id,
            titles = from.titles,
            tagType = from.tagType.let { TagType.fromServerId(it) },
            contentTypes = from.contentTypeIds.map { it.toInt().let { ContentType.fromServerId(it) } }
        )
}
