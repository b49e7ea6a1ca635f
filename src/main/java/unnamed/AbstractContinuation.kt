package unnamed

/**
 * Combines ContinuationHandle and ContinuationFrame and declares no members of its own.
 */
public abstract class AbstractContinuation<in T> : ContinuationHandle<T>, ContinuationFrame
