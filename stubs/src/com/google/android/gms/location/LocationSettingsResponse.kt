// Stand-in for play-services-location's LocationSettingsResponse: the state of the device's location providers when the check passed.
package com.google.android.gms.location

class LocationSettingsResponse internal constructor(val locationSettingsStates: LocationSettingsStates)
