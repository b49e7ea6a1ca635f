/*
 * Holds a two-argument block next to SegmentBase's context and capacity; create builds a copy with
 * the same block for new settings.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

private class BlockSegment(
    @JvmField val block: Function2<*, *, *>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2
): SegmentBase(context, capacity) {
    @JvmField val blockRef: Function2<*, *, *> = block

    override fun create(context: CoroutineContext, capacity: Int) = BlockSegment(blockRef, context, capacity)

    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
