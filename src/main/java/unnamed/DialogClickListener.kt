/*
 * Forwards any dialog button click to the handler as a null result.
 */
package unnamed

import android.content.DialogInterface

class DialogClickListener(val handler: DialogHandler): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        handler.onResult(null)
    }
}
