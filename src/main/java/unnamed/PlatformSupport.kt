/*
 * Hands out value sources backed by ThreadLocalRandom, whose getter is read on each access, so
 * every thread uses its own generator. current is the single shared instance.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * What the platform offers: the default ValueSource reads the current thread's random generator.
 */
class PlatformSupport {
    fun createValueSource(): ValueSource = object : RandomSource() {
        override val random: Random
            get() = ThreadLocalRandom.current()
    }

    companion object {
        @JvmField
        val current: PlatformSupport = PlatformSupport()
    }
}
