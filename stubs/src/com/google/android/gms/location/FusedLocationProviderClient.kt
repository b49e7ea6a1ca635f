// Stand-in for play-services-location's FusedLocationProviderClient, working over Android's LocationManager (Robolectric's ShadowLocationManager supplies fixes).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The most recent of the GPS and network providers' last known fixes, or null when neither has one. */
    val lastLocation: Task<Location?>
        get() = completeOnMain {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { it in locationManager.allProviders }
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        }

    /**
     * Listens to the providers that the request's priority allows and hands each fix to the callback
     * as a LocationResult, on the looper given (else this thread's, else the main one); stops by
     * itself after the request's numUpdates fixes.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        val providers = when (request.priority) {
            LocationRequest.PRIORITY_HIGH_ACCURACY -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            LocationRequest.PRIORITY_NO_POWER -> listOf(LocationManager.PASSIVE_PROVIDER)
            else -> listOf(LocationManager.NETWORK_PROVIDER)
        }.filter { it in locationManager.allProviders }
        val listener = object : LocationListener {
            var delivered = 0

            override fun onLocationChanged(location: Location) {
                if (delivered >= request.numUpdates) return
                if (++delivered >= request.numUpdates) locationManager.removeUpdates(this)
                callback.onLocationResult(LocationResult(listOf(location)))
            }
        }
        val target = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        for (provider in providers) {
            // Each provider gets a zero minimum distance and the shorter of the two intervals as
            // its minimum time, whereas the library's client throttles deliveries to
            // fastestInterval.
            locationManager.requestLocationUpdates(provider, minOf(request.interval, request.fastestInterval), 0f, listener, target)
        }
        // There is no removeLocationUpdates in this stub, unlike the library's client, so the
        // listening ends only after numUpdates fixes.
        return completeOnMain { null }
    }

    /** Completes the task on the main looper, as the real client answers from the Play services process. */
    private fun <T> completeOnMain(result: () -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        Handler(Looper.getMainLooper()).post {
            try {
                source.setResult(result())
            } catch (e: RuntimeException) {
                source.setException(e)
            }
        }
        return source.task
    }
}
