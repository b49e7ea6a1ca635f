/*
 * Wraps one iterator as a Sequence; every iterator() call returns it.
 */
package unnamed

internal class IterableWrapper(private val iterator: Iterator<Any?>) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> {
        return iterator
    }
}
