package unnamed

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, step: Int) : Iterator<Int> {
    @JvmField
    val step: Int = step

    @JvmField
    val last: Int = last

    /**
     * Empty when first is already past last in the step direction, for example (5, 1, 1).
     */
    @JvmField
    var hasNextValue: Boolean = if (step > 0) first <= last else first >= last

    /**
     * last must be reachable from first in whole steps. For (1, 7, 3) the values are 1, 4 and 7.
     */
    @JvmField
    var next: Int = if (hasNextValue) first else last

    override fun hasNext(): Boolean = hasNextValue

    fun nextInt(): Int {
        val value = next
        // At last the flag is cleared instead of adding step, so nothing is computed past
        // Int.MAX_VALUE.
        if (value == last) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        } else {
            next += step
        }
        return value
    }

    override fun next(): Int = nextInt()
}
