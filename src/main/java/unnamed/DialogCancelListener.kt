/*
 * Reports a cancelled dialog to the handler as a null result.
 */
package unnamed

import android.content.DialogInterface

class DialogCancelListener(val handler: DialogHandler) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        handler.onResult(null)
    }
}
