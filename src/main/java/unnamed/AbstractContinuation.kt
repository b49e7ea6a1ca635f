package unnamed

import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * Combines CancellableContinuation and CoroutineStackFrame and declares no members of its own.
 */
public abstract class AbstractContinuation<in T> : CancellableContinuation<T>, CoroutineStackFrame
