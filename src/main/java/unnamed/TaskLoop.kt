/*
 * Counts the uses that keep an event loop alive and holds a local ring buffer of tasks.
 * incrementCount and release adjust activeCount, and unconfined uses are weighted into the high 32
 * bits. When the count falls to zero after any confined use, release unbinds the loop from the
 * thread, closes its queue and drains the remaining events. enqueue and processEvent form a
 * growable power-of-two circular queue, and processEvent runs one task per call.
 */
package unnamed

/**
 * 事件循环任务基类
 */
abstract class TaskLoop : LoopBase() {
    @JvmField
    var activeCount: Long = 0

    // 非受限任务队列，首次提交时创建
    @JvmField
    var taskQueue: TaskRing<Task<*>>? = null

    /**
     * This is set by any confined increment, and only then does release tear the loop down at
     * zero.
     */
    @JvmField
    var shutDownAtZero: Boolean = false

    fun incrementCount(unconfined: Boolean) {
        activeCount += delta(unconfined)
        if (!unconfined) {
            shutDownAtZero = true
        }
    }

    /**
     * True once activeCount reaches one unconfined unit, 2^32; confined increments of 1 reach it
     * only after that many calls.
     */
    fun isUsed() = activeCount >= delta(true)
    fun release(unconfined: Boolean) {
        activeCount -= delta(unconfined)
        if (activeCount > 0) return
        if (shutDownAtZero) {
            // 关闭事件循环：解除线程绑定，关闭队列并执行剩余事件
            val loop = this as EventLoopBase
            LoopThreadLocal.ref.set(null)
            loop._isCompleted = 1
            // Retries when another thread changes _queue between the read and the swap. A lone
            // Runnable is moved into a TaskQueue so it still runs in the drain below.
            while (true) {
                val queue = loop._queue
                if (queue == null) {
                    if (!EventLoopBase.QUEUE_UPDATER.compareAndSet(loop, null, ClosedStates.closedEmpty)) continue
                } else if (queue is TaskQueue<*>) {
                    queue.close()
                } else if (queue !== ClosedStates.closedEmpty) {
                    val core = TaskQueue<Runnable>(8, true)
                    core.addLast(queue as Runnable)
                    if (!EventLoopBase.QUEUE_UPDATER.compareAndSet(loop, queue, core)) continue
                }
                break
            }
            while (loop.processNextEvent() <= 0L) {}
            System.nanoTime()
            val delayed = loop._delayed as DelayedTaskQueue?
            if (delayed != null) {
                synchronized(delayed) {
                    if (delayed._size <= 0) return
                    throw NullPointerException()
                }
            }
        }
    }


    abstract fun getThread(): Thread

    /**
     * 事件提交，队列满时容量翻倍
     */
    fun enqueue(task: Task<*>) {
        if (taskQueue == null) taskQueue = TaskRing<Task<*>>()
        val queue = taskQueue!!
        val elements = queue.elements
        elements[queue.tail] = task
        // Masking with size-1 wraps the index, which needs the array length to stay a power of
        // two; doubling keeps it that way.
        queue.tail = (queue.tail + 1) and (elements.size - 1)
        // When tail meets head after an insert, the array is full. For example, with size 4 and
        // head 2, slots 2..3 move to 0..1 and slots 0..1 move to 2..3, then head becomes 0 and
        // tail becomes 4.
        if (queue.tail == queue.head) {
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, 0, queue.head)
            queue.elements.copyInto(newElements, queue.elements.size - queue.head, 0, queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    /**
     * 取出并执行一个排队任务，执行了任务返回 true
     */
    fun processEvent(): Boolean {
        if (taskQueue != null) {
            val queue = taskQueue!!
            // 取出任务，处理
            var r: Task<*>? = null
            if (queue.head != queue.tail) {
                val elements = queue.elements
                val element = elements[queue.head]
                // Clearing the slot drops the queue's reference to the task.
                elements[queue.head] = null
                queue.head = (queue.head + 1) and (elements.size - 1)
                r = element as Task<*>
            }
            if (r != null) {
                r.run()
                return true
            }
        }
        return false
    }

    /**
     * 非受限任务计入高32位，其余任务每个计 1
     */
    fun delta(unconfined: Boolean): Long = if (unconfined) 0x1_00000000L else 1L
}
