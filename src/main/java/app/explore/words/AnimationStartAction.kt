/*
 * Marks a word card as animating once its flip animation starts.
 */
package app.explore.words

class AnimationStartAction(val holder: ExploreWordsAdapter.WordViewHolder) : Runnable {
    override fun run() {
        holder.isAnimating = true
    }
}
