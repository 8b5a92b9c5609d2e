/*
 * Runs the fused location provider for a client in the same process. The client binds, gets this
 * instance through LocalBinder, then calls requestLocationUpdates to start tracking and
 * removeLocationUpdates to stop. Starting also calls startService on itself, so the service
 * outlives the client's unbinding, and moves it into the foreground with an ongoing notification.
 * Each fix is rebroadcast locally with the Location stored under EXTRA_LOCATION. The flag in Utils
 * records whether tracking was asked for; it is set on start and cleared on stop or when the
 * permission is missing.
 */
package com.belnotro.marketing.others

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belnotro.marketing.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Bound service that tracks the user while checked in. It runs in the foreground with a
 * notification while tracking, and hands each location on by local broadcast.
 */
class LocationUpdatesService : Service() {

    /**
     * Hands bound clients this very instance, so they call its methods directly; that works only
     * within the same process.
     */
    inner class LocalBinder : Binder() {
        fun getService(): LocationUpdatesService = this@LocationUpdatesService
    }

    private val binder = LocalBinder()
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Its priority and intervals are set in onCreate, before any request can use it.
     */
    private val locationRequest = LocationRequest.create()
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A result that carries no last location is dropped.
            val location = locationResult.lastLocation ?: return
            onNewLocation(location)
        }
    }

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // With the interval at 60000 ms the fastest interval becomes 30000 ms, so fixes that other
        // apps request can arrive twice as often.
        locationRequest.interval = UPDATE_INTERVAL
        locationRequest.fastestInterval = UPDATE_INTERVAL / 2
        // Notification channels exist only from API 26. Low importance keeps the ongoing
        // notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun requestLocationUpdates() {
        Utils.setRequestingLocationUpdates(this, true)
        // The started state keeps the service alive after the client unbinds; stopSelf in
        // removeLocationUpdates ends it.
        startService(Intent(applicationContext, LocationUpdatesService::class.java))
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Location Updates is Running")
            .setOngoing(true)
            .build())
        try {
            // Callbacks are delivered on the main looper, so onNewLocation and its broadcast run
            // on the UI thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
        } catch (unlikely: SecurityException) {
            // Without location permission the flag is set back to false, so readers of Utils do
            // not see tracking as running.
            Utils.setRequestingLocationUpdates(this, false)
            Log.e("LocationUpdatesService", "Lost location permission. $unlikely")
        }
    }

    fun removeLocationUpdates() {
        // Updates are removed first, so no callback arrives while the service stops.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        Utils.setRequestingLocationUpdates(this, false)
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        stopSelf()
    }

    private fun onNewLocation(location: Location) {
        val intent = Intent(ACTION_BROADCAST)
        intent.putExtra(EXTRA_LOCATION, location)
        // Only receivers registered in this process through LocalBroadcastManager receive it.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    companion object {
        private const val PACKAGE_NAME = "com.belnotro.marketing.others.locationupdatesforegroundservice"
        /**
         * Receivers filter on this action and read the Location from the extra named by
         * EXTRA_LOCATION.
         */
        const val ACTION_BROADCAST = "$PACKAGE_NAME.broadcast"
        const val EXTRA_LOCATION = "$PACKAGE_NAME.location"
        private const val CHANNEL_ID = "location_updates"
        private const val NOTIFICATION_ID = 12345678
        private const val UPDATE_INTERVAL: Long = 60000
    }
}
