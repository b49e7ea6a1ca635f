/*
 * Picks the PermissionCallback event that fits the current state of ACCESS_FINE_LOCATION. Unless
 * the permission is already granted or the platform needs no request, it always sends a new
 * request for fine and coarse location. A flag in its own preferences file records that a request
 * was made before, which is how a permanent refusal is told apart from a first ask.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the location permission that the start needs and reports through [callback]. The
 * activity hands the request's answer to [onRequestPermissionsResult] and goes on after it, so only
 * a refusal is reported from there.
 */
class PermissionHelper(private val activity: Activity) {
    var callback: PermissionCallback? = null

    private val prefs = activity.getSharedPreferences("permission_helper", Context.MODE_PRIVATE)

    fun checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.onPermissionNotAsked()
            return
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback?.onPermissionGranted()
            return
        }
        // Android shows the rationale only after a refusal without "don't ask again"; a refusal
        // without it means the permission was turned off for good.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback?.onPermissionPreviouslyDenied()
        } else if (prefs.getBoolean(KEY_ASKED, false)) {
            // Reached only when no rationale is due but a request was made before; on a first ask
            // the flag is unset, and no callback fires before the request.
            callback?.onPermissionDisabled()
        }
        // Set before the request, so the next check can tell a first ask from a permanent refusal.
        prefs.edit().putBoolean(KEY_ASKED, true).apply()
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Answers to other request codes, and an empty result from an interrupted request, are
        // ignored.
        if (requestCode != REQUEST_CODE || grantResults.isEmpty()) return
        val index = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only fine location decides, so a grant of coarse alone still counts as declined. A grant
        // reports nothing here.
        if (index < 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
            callback?.onPermissionDeclined()
        }
    }

    companion object {
        const val REQUEST_CODE = 1001
        private const val KEY_ASKED = "location_asked"
        private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
