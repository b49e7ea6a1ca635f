/*
 * Waits two seconds, ignoring the one-second ticks, then shows a No Update Available toast and
 * dismisses the given dialog; start must be called to begin.
 */
package unnamed

import android.os.CountDownTimer
import android.widget.Toast
import cn.pedant.SweetAlert.SweetAlertDialog
import com.vellefen.custom.eatorelaundry.view.support.CheckVersion

class UpdateCheckTimer(val activity: CheckVersion, val dialog: SweetAlertDialog) :
    CountDownTimer(
        2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        Toast.makeText(activity.getApplicationContext(), "No Update Available", Toast.LENGTH_SHORT)
            .show()
        dialog.dismiss()
    }
}
