/*
 * Account menu screen that opens the profile and leave screens, signs the user out and opens the
 * system battery settings. While visible it holds a binding to LocationUpdatesService: onStart
 * binds, the connection callback stores the service and sets mBound, and onStop unbinds only when
 * mBound is true. Logout uses the bound service, if there is one, to stop location updates. It
 * then clears the stored user fields and restarts at ActivityLogin in a fresh task.
 */
package com.belnotro.marketing.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.R
import com.belnotro.marketing.others.LocationUpdatesService
import com.belnotro.marketing.utils.MyPref

class MyAccountActivity: AppCompatActivity() {
    lateinit var myPref: MyPref

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; it stays null until the
     * asynchronous bind completes.
     */
    private var mService: LocationUpdatesService? = null
    var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Set in the connection callback, not when bindService is called, and decides whether onStop
     * calls unbindService.
     */
    private var mBound = false
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast expects the service's binder to be its LocalBinder; any other binder would
            // throw ClassCastException here.
            val binder = service as LocationUpdatesService.LocalBinder
            mService = binder.getService()
            mBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_account_activity)
        supportActionBar!!.hide()

        myPref = MyPref(this)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<ImageView>(R.id.imgMyProfile).setOnClickListener {
            val intent = Intent(this, MyProfileActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgLeave).setOnClickListener {
            val intent = Intent(this, LeaveListActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgLogout).setOnClickListener {
            MaterialAlertDialogBuilder(this@MyAccountActivity,
                R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.logoutMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, which ->
                    dialog.dismiss() }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, which ->
                    dialog.dismiss()
                    // If the binding has not connected yet, mService is null and this call is
                    // skipped.
                    mService?.removeLocationUpdates()
                    // Clears the ids and profile fields that other screens read from MyPref, such
                    // as the two ids sent by LeaveListActivity's request.
                    myPref.setPref(myPref.USER_ID,null)
                    myPref.setPref(myPref.UID,null)
                    myPref.setPref(myPref.USER_CODE,null)
                    myPref.setPref(myPref.NAME,null)
                    myPref.setPref(myPref.MOBILE,null)
                    myPref.setPref(myPref.DISTRICT,null)
                    val i = Intent(this, ActivityLogin::class.java)
                    // CLEAR_TASK with NEW_TASK removes every activity already in the task, so Back
                    // from the login screen cannot return to signed-in screens.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    finish()
                }
                .show()
        }

        findViewById<TextView>(R.id.tvBatteryOptimization).setOnClickListener {
            val intent = Intent()
            // API 23 and above open the battery optimization list, API 22 opens battery saver
            // settings, and below 22 the tap does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                startActivity(intent)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    intent.action = Settings.ACTION_BATTERY_SAVER_SETTINGS
                    startActivity(intent)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // With BIND_AUTO_CREATE the service is created if it is not already running. Binding
        // happens on every start, and onStop unbinds.
        bindService(Intent(this, LocationUpdatesService::class.java), mServiceConnection,
            BIND_AUTO_CREATE)
    }

    override fun onStop() {
        if (mBound) {
            unbindService(mServiceConnection)
            mBound = false
        }
        // Unbinding before super.onStop keeps the binding limited to the visible period that
        // onStart begins.
        super.onStop()
    }
}
