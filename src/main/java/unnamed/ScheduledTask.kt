package unnamed

/**
 * Scheduled task.
 */
internal class ScheduledTask(private val runnable: Runnable, time: Long, queue: TaskContext) : TaskBase(time, queue) {

    @Override
    override fun run() {
        // The finally block removes the task from the queue even when the runnable throws. The
        // exception still propagates to the caller.
        try {
            runnable.run()
        } finally {
            queue.remove()
        }
    }

    @Override
    override fun toString(): String {
        return "Task[" + runnable.javaClass.simpleName + '@'.toString() + Integer.toHexString(System.identityHashCode(runnable))
        .toString() + ", " + time + ", " + queue + ']'
    }
}
