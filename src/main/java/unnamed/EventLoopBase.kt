package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import java.util.concurrent.locks.LockSupport

import kotlin.coroutines.CoroutineContext

/**
 * All changes to _queue go through QUEUE_UPDATER compareAndSet, so producers and the loop thread
 * never take a lock on it.
 */
public abstract class EventLoopBase : TaskLoop() {
    companion object {
        /**
         * newUpdater looks the field up by the name "_queue" when the class initializes, so
         * renaming that field breaks class loading.
         */
        @JvmField
        val QUEUE_UPDATER: AtomicReferenceFieldUpdater<EventLoopBase, Any> =
            AtomicReferenceFieldUpdater.newUpdater(EventLoopBase::class.java, Any::class.java, "_queue")

        /**
         * Bound to the field name "_delayed" in the same way.
         */
        @JvmField
        val DELAYED_UPDATER: AtomicReferenceFieldUpdater<EventLoopBase, Any> =
            AtomicReferenceFieldUpdater.newUpdater(EventLoopBase::class.java, Any::class.java, "_delayed")
    }

    // null | single Runnable | TaskQueue<Runnable> | ClosedStates.closedEmpty
    @Volatile
    @JvmField
    public var _queue: Any? = null

    @Volatile
    @JvmField
    public var _delayed: Any? = null

    @Volatile
    @JvmField
    public var _isCompleted: Int = 0

    final override fun dispatch(context: CoroutineContext, block: Runnable): Unit {
        enqueue(block)
    }

    /**
     * The loop thread is woken only when another thread added the task. A task the queue refuses
     * goes to DefaultExecutor instead of being dropped.
     */
    public fun enqueue(task: Runnable) {
        if (addToQueue(task)) {
            val thread = getThread()
            if (Thread.currentThread() !== thread) LockSupport.unpark(thread)
        } else {
            DefaultExecutor.enqueue(task)
        }
    }

    /**
     * Adds task to the queue; returns `false` when the loop is already completed
     * or the queue has been closed.
     */
    public fun addToQueue(task: Runnable): Boolean {
        while (true) { // lock-free loop on queue
            val queue = _queue // this is initially null
            when  {
                // Completion is checked again on every retry, so no task is added once
                // _isCompleted is set.
                _isCompleted != 0 -> return false // fail fast if already completed and don't do anything else
                // The first task is stored as it is, so no TaskQueue is allocated until a second
                // task arrives.
                queue == null -> if (QUEUE_UPDATER.compareAndSet(this, null, task)) return true
                queue is TaskQueue<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    val q = queue as TaskQueue<Runnable>
                    when (q.addLast(task)) {
                        0 -> return true // added
                        2 -> return false // closed
                        // After _queue moves to the larger copy the loop retries there. A failed
                        // CAS means another thread already moved it.
                        1 -> {
                            // frozen or full: update queue pointer to a new one
                            QUEUE_UPDATER.compareAndSet(this, queue, q.next())
                        }
                    }
                }
                queue === ClosedStates.closedEmpty -> return false // dead end
                else -> { // last single task -- make queue actual
                    // Capacity 8 is a power of two, as TaskQueue requires. true makes the queue
                    // single-consumer.
                    val update = TaskQueue<Runnable>(8, true)
                    update.addLast(queue as Runnable)
                    update.addLast(task)
                    // If the CAS fails, the new queue is discarded and the loop reads _queue
                    // again.
                    if (QUEUE_UPDATER.compareAndSet(this, queue, update)) {
                        return true
                    }
                }
            }
        }
    }

    /**
     * Returns `true` when no unconfined, delayed or queued task is pending.
     */
    public open fun isQueueEmpty(): Boolean {
        val unconfined = taskQueue
        if (unconfined != null && unconfined.head != unconfined.tail) return false
        val delayed = _delayed as DelayedTaskQueue?
        if (delayed != null && delayed._size != 0) return false
        val queue = _queue
        return when (queue) {
            null -> true
            is TaskQueue<*> -> queue.isEmpty()
            else -> queue === ClosedStates.closedEmpty
        }
    }

    /**
     * Processes next event in this event loop.
     *
     * Returns 0 when a task was run or when unconfined or queued tasks are still pending,
     * and `Long.MAX_VALUE` when there is nothing left to process.
     */
    public open fun processNextEvent(): Long {
        if (processEvent()) return 0
        val delayed = _delayed as DelayedTaskQueue?
        if (delayed != null && delayed._size != 0) {
            System.nanoTime()
            synchronized(delayed) {}
        }
        var task: Runnable? = null
        loop@ while (true) { // lock-free loop on queue
            val queue = _queue
            when {
                queue == null -> break@loop
                queue is TaskQueue<*> -> {
                    val element = queue.removeFirstOrNull()
                    when {
                        // A frozen queue refuses removal, and its elements are only reachable
                        // through next().
                        element === TaskQueue.REMOVE_FROZEN -> {
                            // update queue pointer to a new one
                            QUEUE_UPDATER.compareAndSet(this, queue, queue.next())
                        }
                        else -> {
                            // null means the queue is empty or the head slot is not written yet.
                            task = element as Runnable?
                            break@loop // break when null (or anything else) but not frozen
                        }
                    }
                }
                queue === ClosedStates.closedEmpty -> break@loop
                else -> {
                    // try to remove this single task
                    if (!QUEUE_UPDATER.compareAndSet(this, queue, null)) continue@loop
                    task = queue as Runnable
                    break@loop
                }
            }
        }
        // return result
        when {
            task != null -> {
                // The task runs only after it was taken out of the queue, so tasks it enqueues are
                // added normally.
                task.run()
                return 0
            }
            else -> { // no queued events
                val unconfined = taskQueue
                if (unconfined != null && unconfined.head != unconfined.tail) return 0
                val queue = _queue
                if (queue != null) {
                    if (queue is TaskQueue<*>) {
                        // 0 asks the caller to poll again because tasks were added after the
                        // removal above.
                        if (!queue.isEmpty()) return 0
                    } else if (queue === ClosedStates.closedEmpty) {
                        // A closed queue can never receive more tasks.
                        return Long.MAX_VALUE
                    } else {
                        // A single Runnable is still pending.
                        return 0
                    }
                }
                val delayedNow = _delayed as DelayedTaskQueue?
                if (delayedNow != null) {
                    synchronized(delayedNow) {}
                }
                return Long.MAX_VALUE
            }
        }
    }

}
