package unnamed

import java.util.Random

/**
 * Random generator source
 */
abstract class RandomSource : ValueSource() {

    /**
     * Returns [Random] instance that serves as a source of randomness.
     */
    abstract val random: Random

    /**
     * Each read is a full-range int, so it may be negative.
     */
    override fun read(): Int = random.nextInt()
}
