/*
 * An implementation must accept null as well as a real result.
 */
package unnamed

/**
 * Receives the result of a dialog; null when the dialog was cancelled or dismissed.
 */
interface DialogHandler {
    fun onResult(result: Any?)
}
