/*
 * Runs a wrapped Runnable as a TaskBase and calls queue.remove() afterwards, even when the
 * runnable throws.
 */
package unnamed

/**
 * Scheduled task.
 */
internal class ScheduledTask(private val runnable: Runnable, time: Long, queue: TaskContext) : TaskBase(time, queue) {

    override fun run() {
        try {
            runnable.run()
        } finally {
            queue.remove()
        }
    }

    override fun toString(): String {
        return "Task[" + runnable.javaClass.simpleName + '@' + Integer.toHexString(System.identityHashCode(runnable)) +
        ", " + time + ", " + queue + ']'
    }
}
