package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Base class for continuations that know how many arguments they take.
 */
abstract class ArityContinuation(public override val arity: Int, completion: Continuation<Any?>?) :
    BaseContinuation(completion), FunctionBase<Any?> {

    override fun toString(): String {
        // Without a completion, rendering goes through Reflection; otherwise the inherited form is
        // used.
        return if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
    }
}
