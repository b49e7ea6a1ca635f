/*
 * onOutlets stores the list and the flags in AppState before it chooses a screen, so they are set
 * even when it returns early. The chosen activity is then started with the clear-top flags, and
 * the splash finishes itself.
 */
package unnamed

import android.content.Intent
import com.vellefen.custom.eatorelaundry.MainActivity
import com.vellefen.custom.eatorelaundry.SingleOutlet
import com.vellefen.custom.eatorelaundry.SplashScreen
import com.vellefen.custom.eatorelaundry.view.support.OutletNonAktif

/**
 * Answer to SplashScreen's outlet request for the device's point. The outlets are kept in
 * AppState; when none of them is available (its active period, aktif_sampai, has run out) the
 * splash opens OutletNonAktif, else one outlet opens SingleOutlet and several open MainActivity.
 * With no outlet, another status or a failure the splash stays and only a log line is written.
 */
class SplashOutletCallback(private val activity: SplashScreen) : OutletAnswer() {

    override fun onOutlets(outlets: MutableList<Outlet>) {
        // SplashScreen sends the location only while this is false.
        AppState.locationReceived = true
        AppState.outletsLoaded = true
        AppState.outlets = outlets
        // An empty list leaves the splash open, with locationReceived already true so the location
        // is not sent again.
        if (outlets.isEmpty()) return

        val target = when {
            // Availability is checked first: two outlets that are both unavailable still lead to
            // OutletNonAktif.
            outlets.none { it.available } -> OutletNonAktif::class.java
            outlets.size == 1 -> {
                AppState.isSingleOutlet = true
                // The single outlet's banners feed SingleOutlet's info carousel.
                AppState.infoList = outlets[0].list_banner
                SingleOutlet::class.java
            }
            else -> {
                AppState.isSingleOutlet = false
                MainActivity::class.java
            }
        }
        val intent = Intent(activity.applicationContext, target)
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target to the
        // front and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
        // Finishing the splash keeps Back from returning to it.
        activity.finish()
    }
}
