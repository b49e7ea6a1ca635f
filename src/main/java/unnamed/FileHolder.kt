/*
 * Keeps a file for subclasses, and reads once, on first use, whether assertions are enabled.
 */
package unnamed

import java.io.File

/**
 * Base of the classes that work on one file or directory.
 */
abstract class FileHolder(@JvmField val file: File)

/**
 * Whether the JVM runs this code with assertions enabled.
 */
object AssertionConfig {
    @JvmField
    val enabled: Boolean = AssertionConfig::class.java.desiredAssertionStatus()
}
