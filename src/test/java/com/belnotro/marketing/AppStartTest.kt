/*
 * Starts the app's launcher activity the way Android would, from the launch intent the package
 * manager resolves, and checks what a user sees on first start. Without a saved session the
 * launcher is the login screen, themed and laid out from this app's resources, and it starts
 * nothing else. With a saved user id it forwards to MainActivity and finishes itself.
 */
package com.belnotro.marketing

import android.app.Activity
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.belnotro.marketing.activity.ActivityLogin
import com.belnotro.marketing.utils.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest : BackendTest() {

    private fun startLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent is resolved from the manifest instead of naming ActivityLogin, so the
        // tests also check which activity the manifest declares as the launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<AppCompatActivity>
        // setup() drives the activity through create, start and resume, so any redirect made
        // during startup has already been issued when this returns.
        return Robolectric.buildActivity(launcher, launch).setup().get()
    }

    @Test
    fun launcherShowsTheLoginScreenFromTheAppsOwnResources() {
        val activity = startLauncher()
        assertEquals(ActivityLogin::class.java, activity.javaClass)
        assertEquals(MaharajaMarketing::class.java, activity.application.javaClass)
        assertEquals(R.style.Theme_MaharajaNavratnaMarketing, shadowOf(activity).callGetThemeResId())
        // Resolving the id back to its entry name shows that R.id.edtMobile comes from this app's
        // own resource table.
        assertEquals("edtMobile", activity.resources.getResourceEntryName(R.id.edtMobile))
        assertNotNull(activity.findViewById<EditText>(R.id.edtMobile))
        assertNotNull(activity.findViewById<RelativeLayout>(R.id.relLogin))
        // Without a session the login screen stays put and launches no other activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun savedSessionGoesOnToHome() {
        val myPref = MyPref(RuntimeEnvironment.getApplication())
        // A stored USER_ID is all this test sets up for the launcher to treat the user as signed
        // in.
        myPref.setPref(myPref.USER_ID, "1")
        val activity = startLauncher()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, activity.isFinishing)
    }
}
