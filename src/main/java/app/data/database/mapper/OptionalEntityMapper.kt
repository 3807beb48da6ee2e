/*
 * Converts a nullable SessionEntity into a nullable Session, with map delegating to the plain
 * mapEntity.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.Session
import learn.english.lango.data.database.model.entity.SessionEntity

class OptionalEntityMapper : SuspendMapper<SessionEntity?, Session?> {
    override suspend fun map(input: SessionEntity?): Session? {
        return mapEntity(input)
    }

    fun mapEntity(input: SessionEntity?): Session? {
        // A null input gives null; otherwise id, startedAt and durationMinutes are passed
        // positionally.
        return input?.run { Session(id, startedAt, durationMinutes) }
    }

}
