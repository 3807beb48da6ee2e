/*
 * Counterpart of PhraseDomainMapper that rebuilds a Phrase from a stored PhraseEntity, passing id
 * and text positionally.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.Phrase
import learn.english.lango.data.database.model.entity.PhraseEntity

class PhraseEntityMapper : SuspendMapper<PhraseEntity, Phrase> {
    override suspend fun map(input: PhraseEntity): Phrase {
        with(input) {
            return Phrase(id, text)
        }
    }
}
