// Stand-in for Google Play services location: what the app sets on a location request.
package com.google.android.gms.location

class LocationRequest {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY
    var interval: Long = 3600000
    var fastestInterval: Long = 600000
    var numUpdates = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        fun create() = LocationRequest()
    }
}
