// Stand-in for Google Play services location: receives the delivered locations.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}
