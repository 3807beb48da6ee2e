/*
 * Speech speeds with ids 1 to 5; fromId throws NoSuchElementException for any other id.
 */
package lango.core.common.domain.model

/** How fast the audiobook reads: its place on the reader's settings bar ([id]), the speech rate and its label. */
enum class TtsSpeed(val id: Int, val rate: Float, val readableValue: String) {
    SLOWEST(1, 0.5f, "0.5x"), SLOW(2, 0.75f, "0.75x"), NORMAL(3, 1f, "1x"), FAST(4, 1.25f, "1.25x"), FASTEST(5, 1.5f, "1.5x");

    companion object {
        fun fromId(id: Int) = values().first { it.id == id }
    }
}
