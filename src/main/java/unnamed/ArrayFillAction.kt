/*
 * Stores each context element it receives into array at index.element, then advances that shared
 * counter, so repeated calls fill consecutive slots.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref.IntRef

class ArrayFillAction(@JvmField val array: Array<CoroutineContext>, @JvmField val index: IntRef) : Lambda<Unit>(2), Function2<Unit, CoroutineContext.Element, Unit> {
    override fun invoke(unit: Unit, element: CoroutineContext.Element) { array[index.element++] = element
    }
}
