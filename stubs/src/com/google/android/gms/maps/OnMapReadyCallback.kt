// Stand-in for play-services-maps' OnMapReadyCallback: told when a MapView's GoogleMap can be used.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
