// Stand-in for play-services-location's LocationCallback: receives the fixes that FusedLocationProviderClient forwards.
package com.google.android.gms.location

/**
 * Unlike the library's, it has no onLocationAvailability.
 */
abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) = Unit
}
