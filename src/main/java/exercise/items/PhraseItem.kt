/*
 * An exercise item for a phrase, whose identity is the phrase id alone.
 */
package exercise.items

import learn.english.lango.domain.model.Phrase

class PhraseItem(
    val phrase: Phrase,
    override val isChecked: Boolean,
    override val canBeChecked: Boolean,
) : ExerciseItem(phrase.text, isChecked, canBeChecked) {

    override fun equals(other: Any?): Boolean {
        // Equality uses only the phrase id, so items that differ just in isChecked or canBeChecked
        // compare equal.
        return other is PhraseItem && other.phrase.id == this.phrase.id
    }

    override fun hashCode(): Int {
        // The same id as equals, so equal items share a hash code.
        return phrase.id.hashCode()
    }

    override fun toString(): String {
        // Unlike equals, this prints the whole phrase and both flags, so two equal items can print
        // differently.
        return "PhraseItem(phrase=$phrase, isChecked=$isChecked, canBeChecked=$canBeChecked)"
    }
}
