package unnamed

/**
 * Gives access to a value of type V.
 */
interface ValueAccessor<V>
