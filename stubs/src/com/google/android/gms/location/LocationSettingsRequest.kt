// Stand-in for play-services-location's LocationSettingsRequest: the requests whose needs SettingsClient checks.
package com.google.android.gms.location

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {

    class Builder {
        private val requests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests.toList())
    }
}
