// Stand-in for play-services-maps' Marker: a marker that a GoogleMap holds.
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng, val title: String?)
