/*
 * Joins context elements into a comma-separated string; an empty accumulator takes the element
 * alone.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object ConcatStringsFunction : Function2<String, CoroutineContext.Element, String> {
    override fun invoke(p1: String, p2: CoroutineContext.Element): String =
        if (p1.isEmpty()) p2.toString() else "$p1, $p2"
}
