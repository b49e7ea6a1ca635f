// Stand-in for play-services-maps' CameraUpdate: a camera move that GoogleMap applies.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(internal val position: CameraPosition)
