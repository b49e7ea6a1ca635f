// Stand-in for play-services-location's LocationSettingsStates: which location providers the device has.
package com.google.android.gms.location

class LocationSettingsStates internal constructor(val isLocationPresent: Boolean)
