// Stand-in for Google Play services location: the fused provider, handing on to Android's
// LocationManager (GPS provider).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Reads only the GPS provider's last fix, unlike the fused provider, which draws on all its
     * sources.
     */
    val lastLocation: Task<Location?>
        get() = Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        var delivered = 0
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                delivered++
                if (delivered >= request.numUpdates) {
                    removeLocationUpdates(callback)
                }
                callback.onLocationResult(LocationResult(listOf(location)))
            }
        }
        listeners[callback] = listener
        // The stub ignores priority and interval, and uses fastestInterval as the minimum time.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, request.fastestInterval, 0f, listener, looper ?: Looper.getMainLooper()
        )
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    companion object {
        // One registration per callback, whichever client made it, as with the fused provider.
        private val listeners = HashMap<LocationCallback, LocationListener>()
    }
}
