package unnamed

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

class ContextHolder(val elements: Array<CoroutineContext>) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 0L
    }

    /**
     * On deserialization, the elements are folded back into one context, starting from
     * EmptyCoroutineContext.
     */
    private fun readResolve(): Any = elements.fold(EmptyCoroutineContext as CoroutineContext, CoroutineContext::plus)
}
