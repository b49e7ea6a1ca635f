// Stand-in for play-services-location's LocationRequest: the request settings the app sets, read by FusedLocationProviderClient.
package com.google.android.gms.location

class LocationRequest {

    /** One of the PRIORITY_* values; it picks the providers that FusedLocationProviderClient listens to. */
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
        @JvmName("assignPriority") set

    var interval: Long = 3_600_000L
        private set
    var fastestInterval: Long = 600_000L
        private set
    /** Fixes delivered before the updates stop by themselves. */
    var numUpdates: Int = Int.MAX_VALUE
        private set

    fun setPriority(priority: Int): LocationRequest = apply { this.priority = priority }

    /**
     * Only interval changes here; the library's request also sets fastestInterval to a sixth of it
     * unless fastestInterval was set explicitly.
     */
    fun setInterval(millis: Long): LocationRequest = apply { interval = millis }

    fun setFastestInterval(millis: Long): LocationRequest = apply { fastestInterval = millis }

    fun setNumUpdates(numUpdates: Int): LocationRequest = apply { this.numUpdates = numUpdates }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        /**
         * The library also defines PRIORITY_LOW_POWER (104), which is absent here.
         */
        const val PRIORITY_NO_POWER = 105

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
