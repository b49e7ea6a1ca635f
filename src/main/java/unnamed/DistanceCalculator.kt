/*
 * Turns decimal-degree strings into kilometres using the platform's ellipsoid distance, which
 * writes metres into results[0].
 */
package unnamed

import android.location.Location

object DistanceCalculator {
    /** Distance in km between two points given as decimal-degree strings. */
    @JvmStatic
    fun distance(lat1: String, lon1: String, lat2: String, lon2: String): Float {
        val results = FloatArray(1)
        // A non-numeric string throws NumberFormatException here.
        Location.distanceBetween(lat1.toDouble(), lon1.toDouble(), lat2.toDouble(), lon2.toDouble(), results)
        return results[0] / 1000f
    }
}
