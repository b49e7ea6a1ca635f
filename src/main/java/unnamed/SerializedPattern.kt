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
     * On deserialization this placeholder is swapped for a RegexHolder built from the stored
     * pattern and flags.
     */
    private fun readResolve(): Any = RegexHolder(Pattern.compile(pattern, flags))

    companion object {
        private const val serialVersionUID: Long = 0
    }
}
