// Stand-in for Google Play services location (com.google.android.gms:play-services-location),
// which needs the Play services app of a device. It hands on to Android's LocationManager (GPS
// provider), so the platform, or Robolectric's shadow of it, delivers the locations.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context)
}
