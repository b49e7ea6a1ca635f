/*
 * Adds nothing to Continuation; ContinuationCallbackAdapter resumes one with Retrofit results.
 */
package unnamed

import kotlin.coroutines.Continuation

interface ResultContinuation<T> : Continuation<T>
