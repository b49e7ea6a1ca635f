/*
 * Receives only the successful outlet list, since the OutletAnswer base has already dropped
 * failures. It stores the list in AppState and then rebuilds the home fragment if the activity
 * still exists.
 */
package unnamed

import com.vellefen.custom.eatorelaundry.MainActivity

/**
 * Answer to MainActivity's outlet request for the device's or the picked point: the outlets near
 * it replace AppState's list, and the home list (fragment tag "1") is built again from them.
 */
class MainOutletCallback(private val activity: MainActivity) : OutletAnswer() {

    override fun onOutlets(outlets: MutableList<Outlet>) {
        // MainActivity asks for a location fix only while this is false.
        AppState.gpsChecked = true
        AppState.outletsLoaded = true
        AppState.outlets = outlets

        // AppState is written before this check, so a later screen still sees the new outlets even
        // when the activity is gone.
        if (activity.isDestroyed) return
        // Detaching and attaching the home fragment makes it build its view, and its list, again.
        // They go in two transactions: within one, the fragment library keeps the old view.
        val fragmentManager = activity.supportFragmentManager
        val home = fragmentManager.findFragmentByTag("1") ?: return
        // commitNow runs the change at once instead of queuing it, and AllowingStateLoss lets it
        // run even after the activity's state has been saved.
        fragmentManager.beginTransaction().detach(home).commitNowAllowingStateLoss()
        fragmentManager.beginTransaction().attach(home).commitNowAllowingStateLoss()
    }
}
