/*
 * A ValueAccessor that can also be invoked as a function taking a value.
 */
package unnamed

interface ValueProvider<V> : ValueAccessor<V>, (V) -> Unit
