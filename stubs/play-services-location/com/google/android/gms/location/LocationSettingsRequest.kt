// Stand-in for Google Play services location: a request of location settings. With no Play
// services to ask, nothing reads it; GPSUtils asks the user to switch location on instead.
package com.google.android.gms.location

class LocationSettingsRequest private constructor() {
    class Builder {
        fun addLocationRequest(request: LocationRequest): Builder = this

        fun setAlwaysShow(show: Boolean): Builder = this
    }
}
