/*
 * A shared Runnable whose run does nothing, for callers that need a task object.
 */
package unnamed

internal object NoOpRunnable :Runnable {override fun run(){}}
