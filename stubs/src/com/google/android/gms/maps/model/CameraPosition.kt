// Stand-in for play-services-maps' CameraPosition: the point the map is centred on and its zoom.
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
