// Stand-in for play-services-location's SettingsClient: checks the device's location settings through LocationManager.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class SettingsClient internal constructor(context: Context) {

    private val context = context.applicationContext
    private val locationManager = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Succeeds when the providers that the requests need are on: GPS for a high-accuracy request,
     * else GPS or network. Otherwise it fails with a ResolvableApiException whose resolution opens
     * the system's location settings screen. Completes on the main looper.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val source = TaskCompletionSource<LocationSettingsResponse>()
        Handler(Looper.getMainLooper()).post {
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            val needsGps = request.locationRequests.any { it.priority == LocationRequest.PRIORITY_HIGH_ACCURACY }
            if (gps || (!needsGps && network)) {
                val providers = locationManager.allProviders
                val present = LocationManager.GPS_PROVIDER in providers || LocationManager.NETWORK_PROVIDER in providers
                source.setResult(LocationSettingsResponse(LocationSettingsStates(present)))
            } else {
                // The resolution opens the system location settings screen, whereas the library's
                // resolution shows a dialog asking to turn location on.
                val settings = PendingIntent.getActivity(
                    context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE
                )
                source.setException(
                    ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", settings))
                )
            }
        }
        return source.task
    }
}
