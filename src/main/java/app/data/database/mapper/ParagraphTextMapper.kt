/*
 * Turns a stored TranslationRecord into a ParagraphText, taking paragraphId as the id and keeping
 * the record's text, so translations use the same model as paragraphs.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.ParagraphText
import learn.english.lango.data.database.model.entity.content.TranslationRecord

class ParagraphTextMapper : SuspendMapper<TranslationRecord, ParagraphText> {
    override suspend fun map(input: TranslationRecord): ParagraphText {
        return ParagraphText(
            id = input.paragraphId,
            text = input.text
        )
    }
}
