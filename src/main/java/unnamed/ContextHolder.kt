package unnamed

import java.io.Serializable

class ContextHolder(val elements: Array<ElementContext>) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 0L
    }

    /**
     * On deserialization, the elements are folded back into one context, starting from
     * EmptyContext.
     */
    private fun readResolve(): Any = elements.fold(EmptyContext as ElementContext, ElementContext::plus)
}
