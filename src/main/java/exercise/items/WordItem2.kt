package exercise.items

import learn.english.lango.domain.model.Word

class WordItem2(
    val word: Word,
    override val isChecked: Boolean,
    override val canBeChecked: Boolean,
) : ExerciseItem(word.text, isChecked, canBeChecked) {

    override fun equals(other: Any?): Boolean {
        // Equality uses only the word id; isChecked, canBeChecked and other word fields are
        // ignored.
        return other is WordItem2 && other.word.id == this.word.id
    }

    override fun hashCode(): Int {
        var result = word.hashCode()
        result = 31 * result + (if (isChecked) 1 else 0)
        result = 31 * result + (if (canBeChecked) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "WordItem(word=$word, isChecked=$isChecked, canBeChecked=$canBeChecked)"
    }
}
