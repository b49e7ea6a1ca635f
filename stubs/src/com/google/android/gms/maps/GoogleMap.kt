// Stand-in for play-services-maps' GoogleMap: keeps the markers and the camera position (readable by tests) and has its MapView redraw them; no tiles.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val view: MapView) {

    /** The markers added, in order (test hook; the real map has no such list). */
    val markers: List<Marker>
        get() = markerList

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    /**
     * Markers cannot be removed or cleared here, unlike with the library's GoogleMap.clear().
     */
    private val markerList = mutableListOf<Marker>()

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(requireNotNull(options.position) { "MarkerOptions needs a position" }, options.title)
        markerList.add(marker)
        view.invalidate()
        return marker
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        view.invalidate()
    }
}
