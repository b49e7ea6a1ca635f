package unnamed

import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Lock-free ring buffer. `_state` keeps the head index in bits 0-29, the tail index in
 * bits 30-59, the frozen flag in bit 60 and the closed flag in bit 61.
 */
class TaskQueue<E>(@JvmField val capacity: Int, @JvmField val singleConsumer: Boolean) {
    /**
     * mask works as a modulo only because capacity is a power of two. For capacity 8 the mask is
     * 7, and index 13 maps to slot 5.
     */
    @JvmField
    val mask: Int = capacity - 1

    @Volatile
    @JvmField
    var _next: Any? = null

    @Volatile
    @JvmField
    var _state: Long = 0L

    @JvmField
    var array: AtomicReferenceArray<Any?> = AtomicReferenceArray(capacity)

    init {
        // Head and tail are 30-bit fields, so the mask must fit into 30 bits.
        check(mask <= 0x3fffffff)
        check((capacity and mask) == 0)
    }

    /**
     * Appends an element. Returns 0 when it was added, 1 when the queue is frozen or full
     * and has to be replaced by [next], 2 when the queue is closed.
     */
    fun addLast(element: E): Int {
        while (true) {
            val state = _state
            // 0x3000000000000000 covers the frozen and closed bits. Closed takes precedence over
            // frozen.
            if ((state and 0x3000000000000000L) != 0L) {
                return if ((state and 0x2000000000000000L) != 0L) 2 else 1
            }
            val head = (state and 0x3fffffffL).toInt()
            val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
            val mask = this.mask
            // Full is reported two positions ahead: with capacity 8 and head 0, the add is refused
            // at tail 6, so at most 6 elements are held.
            if (((tail + 2) and mask) == (head and mask)) return 1 // full
            // With several consumers, a slot is set to null only after head has moved, so it can
            // still hold a removed element.
            if (!singleConsumer && array.get(tail and mask) != null) {
                // a consumer has not cleared this slot yet
                if (capacity >= 1024 && ((tail - head) and 0x3fffffff) <= (capacity shr 1)) continue
                return 1
            }
            val newTail = (tail + 1) and 0x3fffffff
            // The CAS keeps head and the flag bits and replaces only tail. The slot is written
            // afterwards, so consumers can meanwhile see null there.
            if (STATE_UPDATER.compareAndSet(this, state, (state and (0x3fffffffL or (0xfL shl 60))) or (newTail.toLong() shl 30))) {
                array.set(tail and mask, element)
                // the queue may have been frozen meanwhile: fill the placeholder in each copy
                var cur = this
                // If the queue froze before the set, next() copied an IntWrapper(tail)
                // placeholder. Each copy still holding it gets the element.
                while ((cur._state and 0x1000000000000000L) != 0L) {
                    cur = cur.next()
                    val copied = cur.array.get(cur.mask and tail)
                    if (copied is IntWrapper && copied.value == tail) {
                        cur.array.set(cur.mask and tail, element)
                    } else {
                        break
                    }
                }
                return 0
            }
        }
    }

    /**
     * Marks the queue as closed. Returns `false` when it was frozen before.
     */
    fun close(): Boolean {
        while (true) {
            val state = _state
            // Closing twice reports success. A frozen queue stays unclosed and reports false.
            if ((state and 0x2000000000000000L) != 0L) return true
            if ((state and 0x1000000000000000L) != 0L) return false
            if (STATE_UPDATER.compareAndSet(this, state, state or 0x2000000000000000L)) return true
        }
    }

    fun isEmpty(): Boolean {
        val state = _state
        // Compares the full 30-bit indices, not the masked slots.
        return (state and 0x3fffffffL).toInt() == ((state and 0xfffffffc0000000L) shr 30).toInt()
    }

    /**
     * Freezes this queue and returns the copy with twice the capacity that replaces it.
     */
    fun next(): TaskQueue<E> {
        while (true) {
            var state = _state
            // Freezing first stops every add and remove here, so the copy is made from a fixed
            // state.
            if ((state and 0x1000000000000000L) == 0L) {
                val frozen = state or 0x1000000000000000L
                if (!STATE_UPDATER.compareAndSet(this, state, frozen)) continue
                state = frozen
            }
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val existing = _next as TaskQueue<E>?
                if (existing != null) return existing
                val copy = TaskQueue<E>(capacity * 2, singleConsumer)
                // Indices keep their absolute values. Index 13 sits in slot 5 at capacity 8 and in
                // slot 13 at capacity 16.
                var index = (state and 0x3fffffffL).toInt()
                val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
                while (true) {
                    val mask = this.mask
                    val slot = index and mask
                    if (slot == (mask and tail)) break
                    var value = array.get(slot)
                    if (value == null) {
                        // slot not filled yet: leave a placeholder for the adding thread
                        value = IntWrapper(index)
                    }
                    copy.array.set(copy.mask and index, value)
                    index++
                }
                // The copy starts with the same head and tail. The frozen bit is cleared and the
                // closed bit is kept.
                copy._state = state and 0x1000000000000000L.inv()
                NEXT_UPDATER.compareAndSet(this, null, copy)
            }
        }
    }

    /**
     * Removes and returns the first element, `null` when there is none, or [REMOVE_FROZEN]
     * when this queue is frozen and the caller has to move on to [next].
     */
    fun removeFirstOrNull(): Any? {
        var newHead = 0L
        var element: Any? = null
        while (true) {
            val state = _state
            if ((state and 0x1000000000000000L) != 0L) return REMOVE_FROZEN // frozen -- cannot modify
            val head = (state and 0x3fffffffL).toInt()
            val mask = this.mask
            val headSlot = mask and head
            if (((((state and 0xfffffffc0000000L) shr 30).toInt()) and mask) == headSlot) return null // empty
            element = array.get(headSlot)
            if (element == null) {
                // the element at head was not set yet
                if (singleConsumer) return null
                continue
            }
            // An IntWrapper is a placeholder for an element whose producer has not written it yet.
            if (element is IntWrapper) return null
            newHead = ((head + 1) and 0x3fffffff).toLong()
            if (STATE_UPDATER.compareAndSet(this, state, (state and 0x3fffffffL.inv()) or newHead)) {
                // The slot is cleared only after head moves, which is what the null check in
                // addLast relies on.
                array.set(this.mask and head, null)
                return element
            }
            // A single consumer already owns the element. The CAS failed because of a producer or
            // a freeze, so head is moved in the current queue below.
            if (singleConsumer) break
        }
        // the queue may have been frozen and copied meanwhile: move the head in the newest copy
        var cur = this
        while (true) {
            val state = cur._state
            val head = (state and 0x3fffffffL).toInt()
            if ((state and 0x1000000000000000L) != 0L) {
                cur = cur.next()
            } else {
                if (!STATE_UPDATER.compareAndSet(cur, state, (state and 0x3fffffffL.inv()) or newHead)) {
                    continue
                }
                cur.array.set(cur.mask and head, null)
                return element
            }
        }
    }

    companion object {
        @JvmField
        val REMOVE_FROZEN = ClosedState("REMOVE_FROZEN")

        @JvmField
        val NEXT_UPDATER: AtomicReferenceFieldUpdater<TaskQueue<*>, Any> =
            AtomicReferenceFieldUpdater.newUpdater(TaskQueue::class.java, Any::class.java, "_next")

        @JvmField
        val STATE_UPDATER: AtomicLongFieldUpdater<TaskQueue<*>> =
            AtomicLongFieldUpdater.newUpdater(TaskQueue::class.java, "_state")
    }
}
