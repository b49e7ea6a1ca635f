/*
 * Returns the thread given at construction from getThread.
 */
package unnamed

class ThreadWrapper(private val thread: Thread): EventLoopBase() {
    override fun getThread(): Thread {
        return thread
    }
}
