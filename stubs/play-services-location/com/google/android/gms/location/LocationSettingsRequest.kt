// Stand-in for Google Play services location: a request of location settings. With no Play
// services to ask, it only gathers the location requests.
package com.google.android.gms.location

class LocationSettingsRequest private constructor() {
    class Builder {
        private val requests = ArrayList<LocationRequest>()
        private var alwaysShow = false

        fun addLocationRequest(request: LocationRequest): Builder {
            requests.add(request)
            return this
        }

        fun setAlwaysShow(show: Boolean): Builder {
            alwaysShow = show
            return this
        }
    }
}
