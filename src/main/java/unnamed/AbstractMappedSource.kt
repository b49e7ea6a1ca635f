package unnamed

import kotlin.coroutines.CoroutineContext.Element as Payload
import kotlin.coroutines.CoroutineContext.Key as PayloadKey
import kotlin.jvm.functions.Function1 as UnaryFunction

abstract class AbstractMappedSource<B : Payload, E : B>
constructor(d: PayloadKey<B>, transform: UnaryFunction<Payload, E>) :
    PayloadKey<E> {

    val transform: UnaryFunction<Payload, E> = transform


    // The topmost key of a chain of mapped sources
    val root: PayloadKey<*> =
        if (d is AbstractMappedSource<*, *>) (d as AbstractMappedSource<*, *>).root else d


    /**
     * Applies the transform to any payload and returns it typed as this key's E.
     */
    fun convert(c: Payload): E {
        return (this.transform.invoke(`c`) as E)
    }

}
