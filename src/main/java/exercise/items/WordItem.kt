/*
 * An exercise item for a word, identified by the word id alone, so sets and maps of items keep one
 * entry per word id whatever its flags.
 */
package exercise.items

import learn.english.lango.domain.model.Word

class WordItem(
    val word: Word,
    override val isChecked: Boolean,
    override val canBeChecked: Boolean,
) : ExerciseItem(word.text, isChecked, canBeChecked) {

    override fun equals(other: Any?): Boolean {
        // Equality uses only the word id; isChecked, canBeChecked and other word fields are
        // ignored.
        return other is WordItem && other.word.id == this.word.id
    }

    override fun hashCode(): Int {
        // The same id as equals, so equal items share a hash code.
        return word.id.hashCode()
    }

    override fun toString(): String {
        // Prints the word and both flags, which equals ignores.
        return "WordItem(word=$word, isChecked=$isChecked, canBeChecked=$canBeChecked)"
    }
}
