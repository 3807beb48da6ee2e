/*
 * Turns a Phrase into a PhraseEntity for storage, passing id and text positionally in that order.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.Phrase
import learn.english.lango.data.database.model.entity.PhraseEntity

class PhraseDomainMapper : SuspendMapper<Phrase, PhraseEntity> {
    override suspend fun map(input: Phrase): PhraseEntity {
        with(input) {
            return PhraseEntity(id, text)
        }
    }
}
