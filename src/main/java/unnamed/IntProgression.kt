/*
 * Stores a progression's bounds. It is empty when the step points away from last: 5 to 1 with step
 * 1 is empty.
 */
package unnamed

/**
 * Int values from [first] to [last] by [step]; IntRange uses step 1.
 */
open class IntProgression(start: Int, endInclusive: Int, @JvmField val step: Int) {
    @JvmField
    val first: Int = start

    @JvmField
    val last: Int = endInclusive

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
