/*
 * Wraps list items with a selection flag. SelectionDataMapper builds them in order, calling the
 * predicate once per item.
 */
package core.common.presentation.selection

/** An item of a list that the user picks from. */
data class SelectableItem<T>(val item: T, val isSelected: Boolean) {
    val value: T get() = item
    val selected: Boolean get() = isSelected
}

class SelectionDataMapper {
    fun <T> map(items: List<T>, isSelected: (T) -> Boolean): List<SelectableItem<T>> =
        items.map { SelectableItem(it, isSelected(it)) }
}
