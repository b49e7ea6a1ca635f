package unnamed

/**
 * Base class for continuations that know how many arguments they take.
 */
abstract class ArityContinuation(public val arity: Int, completion: Continuation<Any?>?) :
    BaseContinuation(completion), FunctionBase<Any?> {

    override fun toString(): String {
        // Without a completion, rendering goes through Renderer; otherwise the inherited form is
        // used.
        return if (completion == null) Renderer.render(this) else super.toString()
    }
}
