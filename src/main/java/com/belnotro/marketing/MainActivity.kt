/*
 * Shows the home dashboard for a logged-in user, lets them check in or out through a popup, and
 * runs LocationUpdatesService's location tracking only while the server reports them as checked
 * in. onResume calls apiCall, which fetches the home data, refreshes the screen and
 * userCheckInStatus, and stops or starts the service's updates. A successful check-in or check-out
 * through checkInOutAPI calls apiCall again, so the server stays the source of the status. onStart
 * binds the service and onStop unbinds it, so mService is null until the bind connects. Between
 * onResume and onPause, MyReceiver sends each broadcast location on through Utils.ApiCall.
 */
package com.belnotro.marketing

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.activity.ActivityLogin
import com.belnotro.marketing.activity.DailyReportActivity
import com.belnotro.marketing.activity.DealerAddActivity
import com.belnotro.marketing.activity.MyAccountActivity
import com.belnotro.marketing.activity.OrderActivity
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.HomeModel
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.others.GPSUtils
import com.belnotro.marketing.others.LocationUpdatesService
import com.belnotro.marketing.others.Utils
import com.belnotro.marketing.utils.MyPref
import retrofit2.Call
import retrofit2.HttpException

class MainActivity : AppCompatActivity() {
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause; the !! in both rely
     * on onCreate having run first.
     */
    private var myReceiver: MyReceiver? = null

    /**
     * Set and cleared only by mServiceConnection; every use checks for null because binding
     * finishes asynchronously after onStart.
     */
    private var mService: LocationUpdatesService? = null
    /**
     * True between onServiceConnected and onStop or onServiceDisconnected; onStop reads it so it
     * only unbinds a connection that is bound.
     */
    private var mBound = false
    /**
     * "0" means checked out and "1" means checked in. It starts at "0" and is replaced by the
     * server value on each successful home response. The popup reads it to pick its labels and the
     * status to send; with any other value the popup keeps the layout's own texts and its submit
     * button only dismisses.
     */
    var userCheckInStatus = "0"
    /**
     * Filled as a string by the lastLocation listener in onStart or by the one-shot callback in
     * requestNewLocationData; empty until either delivers a fix.
     */
    var latitude = ""
    var longitude = ""
    /**
     * Reassigned by both onStart and requestNewLocationData, each time from LocationServices for
     * this activity.
     */
    var fusedLocationClient: FusedLocationProviderClient? = null
    lateinit var myPref: MyPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar!!.hide() //use it to hide action bar

        // Must be set before onClick, checkFirstRun and the onResume call to apiCall, all of which
        // read it.
        myPref = MyPref(this)
        val gpsUtils = GPSUtils(this)
        gpsUtils.turnOnGPS()

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // 1000 * 60 = 60,000 ms, a one-minute interval, the same value onStart uses.
        locationRequest.interval = (1000 * 60).toLong()
        locationRequest.fastestInterval = (1000 * 60).toLong()

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)

        // Forces the light theme for the app regardless of the system night setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // If location permission is missing, the dialog is requested here. requestNewLocationData
        // below still runs; it returns early if neither location permission is granted yet.
        if (!checkPermissions()) {
            requestPermissions()
        } else if (Utils.requestingLocationUpdates(this)) {
            if (!checkPermissions()) {
                requestPermissions()
            }
        }
        // Asks for a single fresh high-accuracy fix to fill latitude and longitude.
        requestNewLocationData()
        
        myReceiver = MyReceiver()
        onClick()
        // Shows the battery-optimization prompt only on the first launch; see checkFirstRun.
        checkFirstRun()

        // Set privacy policy textview click listener.
        val tvPrivacyPolicy = findViewById<TextView>(R.id.tvPrivacyPolicy)
        tvPrivacyPolicy.setOnClickListener {
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/privacy.php"))
            startActivity(browserIntent)
        }

        // set app version
        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = "V." + "6.0"

    }

    /**
     * Wires each dashboard image to its screen and the check-in row to the check-in/check-out
     * popup.
     */
    private fun onClick() {
        val dealerLayout = findViewById<ImageView>(R.id.dealerLayout)
        dealerLayout.setOnClickListener {
            val dealerIntent = Intent(this@MainActivity, DealerAddActivity::class.java)
            startActivity(dealerIntent)
        }

        val orderLayout = findViewById<ImageView>(R.id.orderLayout)
        orderLayout.setOnClickListener {
            val orderIntent = Intent(this@MainActivity, OrderActivity::class.java)
            startActivity(orderIntent)
        }

        val dailyReportLayout = findViewById<ImageView>(R.id.dailyReportLayout)
        dailyReportLayout.setOnClickListener {
            val dailyReportIntent = Intent(this@MainActivity, DailyReportActivity::class.java)
            startActivity(dailyReportIntent)
        }

        val imgProfile = findViewById<ImageView>(R.id.imgProfile)
        imgProfile.setOnClickListener {
            val accountIntent = Intent(this@MainActivity, MyAccountActivity::class.java)
            startActivity(accountIntent)
        }

        val linCheckIn = findViewById<LinearLayout>(R.id.linCheckIn)
        linCheckIn.setOnClickListener {
            // The popup opens only when checkPermissions passes, which on Android 13+ also needs
            // notification permission. Otherwise the permissions are requested again and nothing
            // else happens.
            if (checkPermissions()) {
                val dialog =
                    Dialog(this@MainActivity)
                dialog.setContentView(R.layout.checkin_popup)
                val window = dialog.window
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent)
                }

                // Checkin - Checkout Popup
                if (userCheckInStatus == "0") {
                    dialog.findViewById<TextView>(R.id.tvCheckInSubmit).text =
                        getString(R.string.check_in)
                    dialog.findViewById<ImageView>(R.id.dialog_img).setImageResource(R.drawable.checkin)
                    dialog.findViewById<TextView>(R.id.titleText).text =
                        getString(R.string.check_in_)
                } else if (userCheckInStatus == "1") {
                    dialog.findViewById<TextView>(R.id.tvCheckInSubmit).text =
                        getString(R.string.check_out)
                    dialog.findViewById<ImageView>(R.id.dialog_img).setImageResource(R.drawable.checkout)
                    dialog.findViewById<TextView>(R.id.titleText).text =
                        getString(R.string.check_out_)
                }

                // set click listeners
                val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
                imgClose.setOnClickListener { dialog.dismiss() }
                val btnCheckIn = dialog.findViewById<TextView>(R.id.tvCheckInSubmit)
                // Sends the opposite of the current status: "0" (checked out) sends "1" to check
                // in, and "1" sends "0" to check out. The dialog is dismissed before the network
                // call starts.
                btnCheckIn.setOnClickListener {
                    dialog.dismiss()
                    if (userCheckInStatus == "1") {
                        checkInOutAPI("0")
                    } else if (userCheckInStatus == "0") {
                        checkInOutAPI("1")
                    }
                }

                // finally show popup
                dialog.show()
            } else {
                requestPermissions()
            }
        }
    }

    /**
     * Posts USER_ID, UID and the wanted status. The progress dialog shown here is dismissed in
     * both callbacks. On server status 1 the screen is refreshed through apiCall, which reads the
     * new check-in state back and starts or stops tracking. Any other status shows the server's
     * message.
     */
    private fun checkInOutAPI(status: String) {
        Log.d("RES_s", status)
        myPref.myProgressDialogShow()
        val apiInterface =
            ApiClient.getClient()!!.create(
                Api::class.java
            )
        val checkInCall = apiInterface.userCheckInOut(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString(),
            status
        )
        checkInCall.enqueue(object : retrofit2.Callback<InsertModel> {

            override fun onResponse(call: Call<InsertModel>, response: retrofit2.Response<InsertModel>) {
                myPref.myProgressDialogDismiss()
                // A response without a body, such as a non-2xx reply, is passed to onFailure as an
                // HttpException, so the user gets the same failure toast as for a network error.
                val model = response.body() ?: return onFailure(call, HttpException(response))

                Log.d("RES_checkin", model.toString())
                if (model.status == 1) {
                    apiCall()
                } else {
                    Toast.makeText(applicationContext, "" + model.message, Toast.LENGTH_LONG)
                        .show()
                }
            }

            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_checkin_error", t.toString())
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun apiCall() {
        // Updates are stopped on every refresh. They are started again further down only when the
        // server reports the user as checked in ("1"), or by onFailure when the last state was
        // checked in, so tracking runs only between check-in and check-out.
        if (mService != null) {
            mService!!.removeLocationUpdates()
        }
        // The progress dialog stays up until one of the callbacks below dismisses it.
        myPref.myProgressDialogShow()
        val apiInterface =
            ApiClient.getClient()!!.create(
                Api::class.java
            )
        val homeCall = apiInterface.home(
            myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString()
        )
        homeCall.enqueue(object : retrofit2.Callback<HomeModel> {

            override fun onResponse(call: Call<HomeModel>, response: retrofit2.Response<HomeModel>) {
                myPref.myProgressDialogDismiss()
                // A missing body takes the onFailure path, and because of that path tracking can
                // resume if the last known state was checked in.
                val model = response.body() ?: return onFailure(call, HttpException(response))

                Log.d("RES_home", model.toString())
                // An inactive account clears the stored identity keys and opens the login screen.
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return here.
                if (model.is_active == "0") {
                    myPref.setPref(myPref.USER_ID, null)
                    myPref.setPref(myPref.UID, null)
                    myPref.setPref(myPref.USER_CODE, null)
                    myPref.setPref(myPref.NAME, null)
                    myPref.setPref(myPref.MOBILE, null)
                    myPref.setPref(myPref.DISTRICT, null)
                    val intent = Intent(this@MainActivity, ActivityLogin::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                } else {
                    // The bar is only updated when completedTarget is non-empty. toInt throws
                    // NumberFormatException on non-numeric text in either field. Example: target
                    // "50" and completedTarget "20" give max 50 and progress 20, and the text "You
                    // have completed 20 Bags out of 50 Bags."
                    if (model.completedTarget.isNotEmpty()) {
                        findViewById<ProgressBar>(R.id.progressBar).max = model.target.toInt()
                        findViewById<ProgressBar>(R.id.progressBar).setProgress(model.completedTarget.toInt(), true)
                    }
                    myPref.setPref(myPref.NAME, model.name)
                    myPref.setPref(myPref.USER_CODE, model.userCode)
                    myPref.setPref(myPref.DISTRICT, model.district_id)
                    myPref.setPref(myPref.IMAGE, model.image)
                    findViewById<TextView>(R.id.tvUserName).text = model.name
                    findViewById<TextView>(R.id.tvCheckInTime).text =
                        "Check in " + model.checkinTime
                    findViewById<TextView>(R.id.tvDuration).text =
                        "Duration " + model.duration

                    findViewById<TextView>(R.id.tvTarget).text =
                        "You have completed " + model.completedTarget + " Bags out of " + model.target + " Bags."

                    // From here on, the popup and the check-in button use the server's value, not
                    // a locally toggled one.
                    userCheckInStatus = model.userCheckin

                    // Checkin - Checkout status change
                    if (userCheckInStatus == "0") {
                        // checkin
                        findViewById<TextView>(R.id.tvCheckIn).text = getString(R.string.check_in)
                        // backgroundTintList needs API 21, so older devices keep the text but not
                        // the red tint that marks tracking as stopped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            findViewById<TextView>(R.id.tvLocation).backgroundTintList =
                                resources.getColorStateList(R.color.red)
                        }
                        findViewById<TextView>(R.id.tvLocation).text =
                            "Location Updates is Stopped"
                    } else if (userCheckInStatus == "1") {
                        // checkout
                        findViewById<TextView>(R.id.tvCheckIn).text = getString(R.string.check_out)
                        // Same API 21 guard; green marks tracking as running.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            findViewById<TextView>(R.id.tvLocation).backgroundTintList =
                                resources.getColorStateList(R.color.green)
                        }
                        findViewById<TextView>(R.id.tvLocation).text =
                            "Location Updates is Running"

                        // location update service start
                        if (mService != null) {
                            mService!!.requestLocationUpdates()
                            Log.d("RUN", "Location Updates is Running")
                        }
                    }
                }
            }

            // apiCall stopped updates before the request, so they are restarted here when the last
            // known state was checked in. A failed refresh then does not end tracking for a
            // checked-in user.
            override fun onFailure(call: Call<HomeModel>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES_home_error", t.toString())
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                if (userCheckInStatus == "1" && mService != null) {
                    mService!!.requestLocationUpdates()
                }
            }
        })
    }

    /**
     * Keeps a boolean in a private preferences file that defaults to true. The first call shows
     * the battery dialog and stores false at once, before the user answers, so the prompt is never
     * shown again even if it is dismissed.
     */
    fun checkFirstRun() {

        val PREFS_NAME = "Maharaj_Navratna_Marketing"

        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val isFirstRun = prefs.getBoolean("isFirstRun", true)

        if (isFirstRun) {
            batteryOptimization()
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).apply()
        }
    }

    /**
     * "Yes" opens the battery-optimization exemption list on API 23+ and battery saver settings on
     * API 22. Below API 22 it only closes the dialog. "No" only closes it.
     */
    private fun batteryOptimization() {
        // ask for disable battery optimization
        MaterialAlertDialogBuilder(
            this, R.style.MyDialogStyle
        )
            .setTitle("Disable battery optimization for 'Marketing App'")
            .setNegativeButton(applicationContext.getString(R.string.no)) { di, which -> di.dismiss() }
            .setPositiveButton(applicationContext.getString(R.string.yes)) { di, which ->
                di.dismiss()
                @SuppressLint("BatteryLife") if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    startActivity(intent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_BATTERY_SAVER_SETTINGS
                    startActivity(intent)
                }
            }
            .show()
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later
     * through mServiceConnection, so mService may still be null when onResume calls apiCall.
     */
    override fun onStart() {
        super.onStart()
        if (!checkPermissions()) {
            requestPermissions()
        }
        bindService(
            Intent(this, LocationUpdatesService::class.java), mServiceConnection,
            BIND_AUTO_CREATE
        )

        val locationRequest = LocationRequest.create();
        locationRequest.interval = (60000).toLong()
        locationRequest.fastestInterval = (60000).toLong()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The code goes on if either fine or coarse location is granted; it returns only when both
        // are missing.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions()
            return
        }
        // Uses the provider's cached fix when there is one. A null cached location, for example
        // after location was off, falls back to a fresh one-shot request.
        fusedLocationClient!!.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                latitude = location.latitude.toString()
                longitude = location.longitude.toString()
            } else {
                requestNewLocationData()
            }
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so location broadcasts are handled only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver!!)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the status, target and tracking state are
        // reloaded after visiting other screens or after a check-in.
        apiCall()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            myReceiver!!,
            IntentFilter(LocationUpdatesService.ACTION_BROADCAST)
        )
    }

    override fun onStop() {
        // Guarded by mBound because unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (mBound) {
            unbindService(mServiceConnection)
            mBound = false
        }
        super.onStop()
    }

    /**
     * Returns true only when both location permissions are granted and, on Android 13+,
     * notification permission too. The other location checks in this class accept either location
     * permission alone.
     */
    private fun checkPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )) && (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) &&
                    (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    )))
        } else {
            (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )) && (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ))
        }
    }

    /**
     * Start permissions request.
     */
    private fun requestPermissions() {
        // On Android 13+ notification permission is requested together with both location
        // permissions, matching what checkPermissions expects there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                this@MainActivity, arrayOf(
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), REQUEST_PERMISSIONS_REQUEST_CODE
            )
        } else {
            ActivityCompat.requestPermissions(
                this@MainActivity, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), REQUEST_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * Passed with every permission request; onRequestPermissionsResult does not compare against
     * it.
     */
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 34

    /**
     * Callback received when a permissions request has been completed.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray,
    ) {
        // Grants are not acted on here. Later code calls checkPermissions or checkSelfPermission
        // again, for example on the next check-in tap or onStart.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        // The binder is the service's in-process LocalBinder, which gives direct access to the
        // service for requestLocationUpdates and removeLocationUpdates.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder: LocationUpdatesService.LocalBinder =
                service as LocationUpdatesService.LocalBinder
            mService = binder.getService()
            mBound = true
        }

        // Called when the bound service is lost unexpectedly; clearing mService makes the null
        // checks in apiCall skip tracking calls.
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            mBound = false
        }
    }

    /**
     * Requests exactly one high-accuracy update (numUpdates = 1, zero intervals), so the callback
     * stores one fix and the request then ends. The callback runs on the calling thread's looper.
     */
    private fun requestNewLocationData() {
        val locationRequest = LocationRequest.create();
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 0
        locationRequest.fastestInterval = 0
        locationRequest.numUpdates = 1
        val locationCallback: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val mLastLocation: Location? = locationResult.lastLocation
                // A result without a last location leaves latitude and longitude unchanged.
                if (mLastLocation != null) {
                    longitude = mLastLocation.longitude.toString()
                    latitude = mLastLocation.latitude.toString()
                    Log.d("longitude", "$latitude ,$longitude")
                }
            }
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions()
            return
        }
        fusedLocationClient!!.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.myLooper()
        )
    }

    /**
     * Receiver for broadcasts sent by [LocationUpdatesService].
     */
    private inner class MyReceiver : BroadcastReceiver() {
        /**
         * Each location broadcast from the service is sent to the server through Utils.ApiCall
         * when a network is available. Otherwise a full-screen no-internet dialog opens for that
         * location; each broadcast received offline opens its own dialog.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val location: Location? =
                intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION)
            if (location != null) {
                // check internet connection
                if (myPref.haveNetworkConnection()) {
                    Utils.ApiCall(location, this@MainActivity)
                } else {
                    // network not connected
                    val dialog =
                        Dialog(this@MainActivity)
                    dialog.setContentView(R.layout.no_internet_dialog)
                    val lp = WindowManager.LayoutParams()
                    // Copies the dialog window's attributes and widens them to full screen,
                    // centered, before applying them back.
                    lp.copyFrom(dialog.window!!.attributes)
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.gravity = Gravity.CENTER
                    dialog.window!!.attributes = lp
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                    dialog.show()
                    val cancel = dialog.findViewById<TextView>(R.id.cancel)
                    val retry = dialog.findViewById<TextView>(R.id.retry)
                    cancel.setOnClickListener { dialog.dismiss() }
                    retry.setOnClickListener {
                        // Retry does nothing while still offline, so the dialog stays open; once
                        // connected it closes and sends the location it was opened for.
                        if (myPref.haveNetworkConnection()) {
                            dialog.dismiss()
                            Utils.ApiCall(location, this@MainActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes Back to the dispatcher, then finishes the activity explicitly.
     */
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
        finish()
    }
}
