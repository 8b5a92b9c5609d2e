/*
 * Checks MainActivity against TestBackend: the user's home data, what an inactive account does,
 * the check-in popup that opens and closes a session, GPS fixes reaching the server only while
 * checked in, logout stopping the location service, the retry dialog when offline, the battery and
 * GPS prompts, and failing calls. startHome grants the location and notification permissions, sets
 * the GPS provider, binds the shared service and waits until the user's name shows or the activity
 * finishes. feed pushes one GPS fix through the shadow LocationManager and runs the main looper,
 * so uploads can be awaited on the server's location list.
 */
package com.belnotro.marketing

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belnotro.marketing.activity.ActivityLogin
import com.belnotro.marketing.activity.MyAccountActivity
import com.belnotro.marketing.backend.User
import com.belnotro.marketing.others.Utils
import com.belnotro.marketing.utils.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : BackendTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(LocationManager::class.java)
    // One service for the whole test, bound by every screen, as Android keeps one.
    private val service by lazy { TestBackend.bindLocationService() }

    /**
     * The default argument runs on each call, so user() signs in a new user and returns that
     * user's server record, found by phone.
     */
    private fun user(phone: String = TestBackend.signIn()) = TestBackend.server.users.single { it.phone == phone }

    /**
     * Opens a session on the server before home starts, so home comes up with location updates
     * running.
     */
    private fun checkIn(user: User) =
        TestBackend.post("user_checkin.php", "user_id" to user.id, "uid" to user.uid, "type" to "1")

    /**
     * Passing a controller lets a test keep it and pause or resume home later.
     */
    private fun startHome(gpsOn: Boolean = true, home: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): MainActivity {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        // With GPS off, home asks for location to be switched on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn)
        // Touches the lazy service so that it is bound before home starts.
        service
        val activity = home.setup().get()
        // Home either shows the loaded user name or finishes, as it does for an inactive account.
        TestBackend.waitFor { activity.text(R.id.tvUserName).isNotEmpty() || activity.isFinishing }
        return activity
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun popup(activity: MainActivity): Dialog {
        activity.findViewById<View>(R.id.linCheckIn).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The user's stored fixes as latitude and longitude pairs, in server order.
     */
    private fun points(user: User) = TestBackend.server.locations.filter { it.userId == user.id }.map { it.latitude to it.longitude }

    private fun feed(latitude: Double, minute: Long) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = 72.5714
        // Minute 1 gives 60_000_000_000 ns, so successive fixes are one minute apart in elapsed
        // real time.
        location.elapsedRealtimeNanos = minute * 60_000_000_000L
        shadowOf(locationManager).simulateLocation(location)
        // Runs the main looper so the location listeners receive the fix.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alertDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private fun AlertDialog.yes() {
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the work posted by the button's handler completes before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeShowsTheServersDataForTheUser() {
        val user = user(TestBackend.signIn("Asha Patel"))
        // A 120-bag target and one order of 30 bags give "30 Bags out of 120" and a progress bar
        // at 30 of 120.
        user.target = 120
        checkIn(user)
        val me = arrayOf("user_id" to user.id, "uid" to user.uid)
        TestBackend.post("add_dealer.php", *me, "d_name" to "Mehta", "firm_name" to "Mehta Traders", "phone_no" to "9898989898")
        val dealer = TestBackend.server.dealers.last { it.userId == user.id }
        TestBackend.post("marketing_order_v2.php", *me, "dealer_id" to dealer.id,
            "product" to """{"product":[{"product_id":"1","no_of_bags":"30","rate":"350"}]}""")

        val activity = startHome()
        assertEquals("Asha Patel", activity.text(R.id.tvUserName))
        assertTrue(activity.text(R.id.tvCheckInTime), Regex("Check in \\d\\d:\\d\\d [AP]M").matches(activity.text(R.id.tvCheckInTime)))
        // The session has just opened, so the duration is still zero.
        assertEquals("Duration 00:00 hrs", activity.text(R.id.tvDuration))
        assertEquals("You have completed 30 Bags out of 120 Bags.", activity.text(R.id.tvTarget))
        val bar = activity.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(120, bar.max)
        assertEquals(30, bar.progress)
        assertEquals("V.6.0", activity.text(R.id.tvVersion))
        val myPref = MyPref(activity)
        // Home stores the user's code in preferences.
        assertEquals(user.userCode, myPref.getPref(myPref.USER_CODE))
    }

    @Test
    fun anInactiveAccountLosesItsSessionAndGoesToLogin() {
        val user = user()
        // The account is marked inactive on the server before home loads.
        user.active = false
        val activity = startHome()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityLogin::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        val myPref = MyPref(activity)
        assertFalse(myPref.isLogin)
        // The session is cleared: the login flag is off and the uid and mobile are removed.
        assertNull(myPref.getPref(myPref.UID))
        assertNull(myPref.getPref(myPref.MOBILE))
    }

    @Test
    fun checkInPopupSendsTheOppositeStateAndHomeShowsTheNewOne() {
        val user = user()
        val activity = startHome()
        // A new user has no open session, so updates start out stopped.
        assertEquals("Location Updates is Stopped", activity.text(R.id.tvLocation))
        var popup = popup(activity)
        assertEquals("Do you want to check in?", popup.text(R.id.titleText))
        assertEquals("Check In", popup.text(R.id.tvCheckInSubmit))
        assertEquals(R.drawable.checkin, shadowOf(popup.findViewById<ImageView>(R.id.dialog_img).drawable).createdFromResId)
        popup.findViewById<View>(R.id.tvCheckInSubmit).performClick()
        TestBackend.waitFor { activity.text(R.id.tvLocation) == "Location Updates is Running" }
        // The status label is tinted green while running and red once stopped.
        assertEquals(activity.getColor(R.color.green), activity.findViewById<TextView>(R.id.tvLocation).backgroundTintList!!.defaultColor)
        // Checking in opens one session with no end. Checking out sets its end.
        assertNull(TestBackend.server.sessions.single { it.userId == user.id }.end)
        assertEquals("Check Out", activity.text(R.id.tvCheckIn))

        popup = popup(activity)
        assertEquals("Do you want to check out?", popup.text(R.id.titleText))
        assertEquals("Check Out", popup.text(R.id.tvCheckInSubmit))
        assertEquals(R.drawable.checkout, shadowOf(popup.findViewById<ImageView>(R.id.dialog_img).drawable).createdFromResId)
        popup.findViewById<View>(R.id.tvCheckInSubmit).performClick()
        TestBackend.waitFor { activity.text(R.id.tvLocation) == "Location Updates is Stopped" }
        assertEquals(activity.getColor(R.color.red), activity.findViewById<TextView>(R.id.tvLocation).backgroundTintList!!.defaultColor)
        assertNotNull(TestBackend.server.sessions.single { it.userId == user.id }.end)
        assertEquals("Check In", activity.text(R.id.tvCheckIn))
    }

    @Test
    fun popupNeedsEveryPermissionAndCloseSendsNothing() {
        val user = user()
        val activity = startHome()
        // Denied after home has started, so only the popup's permission check sees it.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val shown = ShadowDialog.getShownDialogs().size
        activity.findViewById<View>(R.id.linCheckIn).performClick()
        // No popup opens while a permission is missing. The app requests that permission instead.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val popup = popup(activity)
        // Closing the popup opens no session on the server.
        popup.findViewById<View>(R.id.imgClose).performClick()
        assertFalse(popup.isShowing)
        assertTrue(TestBackend.server.sessions.none { it.userId == user.id })
    }

    @Test
    fun checkedInLocationsReachTheServerUntilCheckOut() {
        val user = user()
        checkIn(user)
        val activity = startHome()
        assertEquals("Location Updates is Running", activity.text(R.id.tvLocation))
        feed(23.0225, 1)
        feed(23.0325, 2)
        // Both fixes must reach the server while the user is checked in.
        TestBackend.waitFor { points(user).size == 2 }
        assertEquals(listOf(23.0225 to 72.5714, 23.0325 to 72.5714), points(user))

        popup(activity).findViewById<View>(R.id.tvCheckInSubmit).performClick()
        TestBackend.waitFor { activity.text(R.id.tvLocation) == "Location Updates is Stopped" }
        feed(23.0425, 3)
        // Checking out removes every GPS listener, so the third fix is never received.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        // Gives any late upload time to arrive before confirming that only the first two fixes
        // were stored.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, points(user).size)
    }

    @Test
    fun logoutStopsTheUpdatesThatCheckInStarted() {
        val user = user()
        checkIn(user)
        startHome()
        assertTrue(Utils.requestingLocationUpdates(app))
        // While checked in, the service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).lastForegroundNotification)
        feed(23.0225, 1)
        TestBackend.waitFor { points(user).isNotEmpty() }

        val account = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        account.findViewById<View>(R.id.imgLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).yes()
        assertEquals(ActivityLogin::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
        assertFalse(Utils.requestingLocationUpdates(app))
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun withoutNetworkTheLocationWaitsForRetry() {
        val user = user()
        checkIn(user)
        val activity = startHome()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val online = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, a fix brings up a retry dialog instead of being uploaded.
        connectivity.setActiveNetworkInfo(null)
        feed(23.0225, 1)
        val dialog = ShadowDialog.getLatestDialog()
        val retry = dialog.findViewById<View>(R.id.retry)
        // Retry while still offline keeps the dialog open.
        retry.performClick()
        assertTrue(dialog.isShowing)

        connectivity.setActiveNetworkInfo(online)
        // Once the network is back, retry closes the dialog and uploads the waiting fix.
        retry.performClick()
        assertFalse(dialog.isShowing)
        TestBackend.waitFor { points(user).isNotEmpty() }
        assertEquals(listOf(23.0225 to 72.5714), points(user))
    }

    @Test
    fun batteryQuestionComesOncePerInstallAndGpsOffAsksToSwitchItOn() {
        TestBackend.signIn()
        val first = startHome()
        // On a fresh install the battery optimization question is the only alert shown.
        val battery = alertDialogs().single()
        assertEquals("Disable battery optimization for 'Marketing App'", battery.title())
        battery.yes()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(first).nextStartedActivity.action)

        // Counts the alerts shown so far, so the second start's new alert can be picked out.
        val asked = alertDialogs().size
        val second = startHome(gpsOn = false)
        // The second start shows only the GPS prompt, so the battery question is not asked again.
        val gps = alertDialogs().drop(asked).single()
        assertEquals("Location is off. Switch it on?", gps.title())
        gps.yes()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(second).nextStartedActivity.action)
    }

    @Test
    fun failingCallsGetAMessageAndACheckedInUserKeepsTracking() {
        val user = user()
        checkIn(user)
        val home = Robolectric.buildActivity(MainActivity::class.java)
        val activity = startHome(home = home)
        TestBackend.failing("home_marketing_v2.php", "user_checkin.php") {
            // Resuming home reloads its data, and that failed call must produce the message.
            assertEquals("Failed to load data", toastAfter { home.pause().resume() })
            feed(23.0225, 1)
            // Tracking continues while the home and check-in calls fail.
            TestBackend.waitFor { points(user).isNotEmpty() }
            assertEquals("Failed to load data", toastAfter { popup(activity).findViewById<View>(R.id.tvCheckInSubmit).performClick() })
        }
        // The failed check-out leaves the session open.
        assertNull(TestBackend.server.sessions.single { it.userId == user.id }.end)
    }
}
