/*
 * Lets exercise code set the CellState of any answer cell without knowing its view type.
 */
package learn.english.lango.utils.widgets

/** A cell of an exercise whose state (idle, selected, right, wrong) can be set. */
interface SelectableCell {
    var state: CellState
}
