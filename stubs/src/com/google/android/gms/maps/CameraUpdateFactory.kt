// Stand-in for play-services-maps' CameraUpdateFactory: builds the camera moves the app asks for.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/**
 * Only newLatLngZoom exists; the library also offers zoom and bounds updates.
 */
object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom))
}
