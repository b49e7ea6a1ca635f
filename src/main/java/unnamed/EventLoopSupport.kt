/*
 * Declares the small types an event loop works with: a dispatch hook, a task ring and a
 * delayed-task count whose fields are public for the loop to read and write directly, a per-thread
 * binding to the current loop, and a fallback executor. The only code that runs anything is
 * DefaultExecutor, which runs all tasks handed to it on one shared daemon thread, in the order
 * they arrive.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Base of the event loops: hands a block to run to the loop for a context.
 */
abstract class LoopBase {
    abstract fun dispatch(context: CoroutineContext, block: Runnable)
}

/**
 * A task that an event loop queues and runs.
 */
abstract class Task<T> : Runnable

/**
 * Growable ring of queued tasks that TaskLoop fills and drains: the entries run from head up to
 * tail, and the array length stays a power of two.
 */
class TaskRing<T> {
    @JvmField
    var elements: Array<Any?> = arrayOfNulls(16)

    @JvmField
    var head: Int = 0

    @JvmField
    var tail: Int = 0
}

/**
 * The event loop bound to the current thread.
 */
object LoopThreadLocal {
    @JvmField
    val ref: ThreadLocal<TaskLoop?> = ThreadLocal()
}

/**
 * Delayed tasks of an event loop; the loop reads how many are waiting.
 */
class DelayedTaskQueue {
    /**
     * Volatile, so a size written on one thread is seen on another without a lock.
     */
    @Volatile
    @JvmField
    var _size: Int = 0
}

/**
 * Runs the tasks that a completed or closed event loop refuses, on a daemon thread of its own.
 */
object DefaultExecutor {
    /**
     * One thread runs the tasks one after another in enqueue order. As a daemon, it does not keep
     * the JVM from exiting.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "DefaultExecutor").apply { isDaemon = true }
    }

    fun enqueue(task: Runnable) {
        // Returns at once; the task runs later on the DefaultExecutor thread.
        executor.execute(task)
    }
}

/**
 * What a scheduled task reports to once it has run.
 */
interface TaskContext {
    fun remove()
}

/**
 * A task submitted at [time] that reports to [queue] when it is done.
 */
abstract class TaskBase(@JvmField val time: Long, @JvmField val queue: TaskContext) : Runnable

/**
 * A continuation that can be cancelled.
 */
interface CancellableContinuation<in T> : Continuation<T>

/**
 * Base of the continuations that resume [completion] when they finish.
 */
abstract class BaseContinuation(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?>

/**
 * A job that other jobs hang from.
 */
interface JobParent

/**
 * Base of the nodes that a job keeps for its children and handlers.
 */
abstract class JobNodeBase

/**
 * A registration that can be undone.
 */
interface DisposeHandle {
    fun dispose()
}

/**
 * A flow segment with its context and buffer capacity; [create] makes a copy with other ones.
 */
abstract class SegmentBase(@JvmField val context: CoroutineContext, @JvmField val capacity: Int) {
    abstract fun create(context: CoroutineContext, capacity: Int): SegmentBase
}
