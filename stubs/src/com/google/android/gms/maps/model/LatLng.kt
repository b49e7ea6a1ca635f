// Stand-in for play-services-maps' LatLng: a point in degrees.
package com.google.android.gms.maps.model

/**
 * No clamping of latitude or wrapping of longitude, which the library's LatLng does.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
