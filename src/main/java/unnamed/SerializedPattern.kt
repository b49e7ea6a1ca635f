package unnamed

import java.io.Serializable
import java.util.regex.Pattern

/**
 * Serialization placeholder for [Pattern] instances.
 */
private class SerializedPattern(
    val pattern: String,
    val flags: Int
) : Serializable {

    /**
     * On deserialization this placeholder is swapped for a Regex built from the stored
     * pattern and flags.
     */
    private fun readResolve(): Any = Pattern.compile(pattern, flags).toRegex()

    companion object {
        private const val serialVersionUID: Long = 0
    }
}
