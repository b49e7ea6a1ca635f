/*
 * Base class for a file holder whose file must be a directory, checked only when AssertionConfig
 * is enabled.
 */
package unnamed

import java.io.File

abstract class DirectoryBase(file: File) : FileHolder(file) {

    init {
        if (AssertionConfig.enabled) {
            val directory = file.isDirectory
            if (AssertionConfig.enabled && !directory) {
                throw AssertionError("rootDir must be verified to be directory beforehand.")
            }
        }
    }
}
