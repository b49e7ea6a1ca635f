/*
 * A listener with one method, empty by default, that receives the chosen slot as a map of strings.
 */
package unnamed

/**
 * Told by JamAdapter after a delivery slot has been chosen and shown on the screen.
 */
interface JamClickListener {
    fun onJamClick(jam: Map<String, String>) {}
}
