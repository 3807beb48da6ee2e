/*
 * Turns a stored ParagraphRecord back into a ParagraphText, taking paragraphId as the id and
 * keeping the text; all other record fields are dropped.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.ParagraphText
import learn.english.lango.data.database.model.entity.content.ParagraphRecord

class ParagraphRecordMapper : SuspendMapper<ParagraphRecord, ParagraphText> {
    override suspend fun map(input: ParagraphRecord): ParagraphText {
        with(input) {
            return ParagraphText(
                id = paragraphId,
                text = text
            )
        }
    }
}
