/*
 * A callable that produces a value, invoked as provider().
 */
package core.domain

/** Gives one value on each call. */
interface FlowProvider<T> {
    operator fun invoke(): T
}
