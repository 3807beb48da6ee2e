/*
 * Marks a card as mid-flip when its first half-turn starts.
 */
package app.vocabulary.ui

class AnimatingFlagSetter(val holder: WordOfTheDayAdapter.WordOfTheDayViewHolder) : Runnable {

    override fun run() {
        holder.animating = true
    }
}
