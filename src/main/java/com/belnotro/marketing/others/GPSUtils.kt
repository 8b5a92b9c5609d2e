/*
 * Checks only the GPS provider through the system LocationManager. When it is off, a dialog's yes
 * button opens the system location settings. Nothing reports back whether the user switched it on,
 * so a caller has to check again later.
 */
package com.belnotro.marketing.others

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.belnotro.marketing.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Asks the user to switch location on when it is off, as tracking needs it.
 */
class GPSUtils(private val activity: Activity) {

    fun turnOnGPS() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A device with only network location on still gets the dialog, because only the GPS
        // provider is tested.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            MaterialAlertDialogBuilder(activity, R.style.MyDialogStyle)
                .setTitle("Location is off. Switch it on?")
                .setNegativeButton(activity.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(activity.getString(R.string.yes)) { dialog, _ ->
                    dialog.dismiss()
                    // The settings screen is started from the activity, so it returns to that
                    // activity when closed.
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .show()
        }
    }
}
