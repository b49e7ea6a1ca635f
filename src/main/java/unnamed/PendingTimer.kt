/*
 * A CountDownTimer ticking once a second drives the TransaksiApprove countdown text and, at zero,
 * that activity's expiredDialog. It only reads views and fields of the activity it was given.
 */
package unnamed

import android.os.CountDownTimer
import android.widget.TextView
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiApprove
import java.util.Locale

/**
 * The wait for the outlet to confirm a Pending order: shows the time left as mm:ss every second
 * and, when it runs out, the screen's expired dialog (wait again, or cancel the order).
 */
class PendingTimer(val activity: TransaksiApprove, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Rounds up, so the display never shows 00:00 while time remains: 59,001 ms left gives 60
        // seconds, shown as 01:00.
        val seconds = (millisUntilFinished + 999) / 1000
        activity.findViewById<TextView>(R.id.order_countdown)?.text =
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.order_countdown)?.text = "00:00"
        // Skips the dialog when the activity is already finishing, since nothing could answer it
        // then.
        if (!activity.isFinishing) {
            activity.expiredDialog?.show()
        }
    }
}
