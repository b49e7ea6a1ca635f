package unnamed

import kotlin.coroutines.jvm.internal.CoroutineStackFrame as ContinuationFrame

/**
 * Combines ContinuationHandle and ContinuationFrame and declares no members of its own.
 */
public abstract class AbstractContinuation<in T> : CancellableContinuation<T>, ContinuationFrame
