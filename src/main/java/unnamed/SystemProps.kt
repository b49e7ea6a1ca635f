/*
 * Reads a system property, giving null when a SecurityException blocks access, and stores the
 * processor count once at load.
 */
package unnamed

object SystemProps {
    fun getSystemProperty(name: String?): String? {
        try {
            return System.getProperty(name)
        } catch (e: SecurityException) { /* no permission to access system properties */
        }
        return null
    }

    @JvmField
    val processorCount: Int = Runtime.getRuntime().availableProcessors()
}
