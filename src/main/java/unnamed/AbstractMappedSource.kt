/*
 * Defines a coroutine context key that holds a conversion from any context element to E, and finds
 * the base key at the bottom of a chain of such keys.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

abstract class AbstractMappedSource<B : CoroutineContext.Element, E : B>
constructor(baseKey: CoroutineContext.Key<B>, transform: (CoroutineContext.Element) -> E) :
    CoroutineContext.Key<E> {

    val transform: (CoroutineContext.Element) -> E = transform


    // The topmost key of a chain of mapped sources
    val root: CoroutineContext.Key<*> =
        if (baseKey is AbstractMappedSource<*, *>) baseKey.root else baseKey


    /**
     * Applies the stored transform to any element.
     */
    fun convert(element: CoroutineContext.Element): E {
        return this.transform.invoke(element)
    }

}
