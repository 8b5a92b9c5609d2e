/*
 * Robolectric tests that drive the account, profile and leave screens against the test backend.
 * Each test signs in, builds activities, clicks views, waits for asynchronous calls, then checks
 * both the screen and the server's stored users, leaves and uploads. Helpers follow started
 * intents into new activities, confirm alert dialogs by idling the main looper, pick dates and lay
 * out recycler rows so that view holders exist. Failure cases run inside TestBackend.failing with
 * named server scripts, then check the toast and that the screen stays open.
 */
package com.belnotro.marketing

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.activity.ActivityLogin
import com.belnotro.marketing.activity.LeaveAddActivity
import com.belnotro.marketing.activity.LeaveEditActivity
import com.belnotro.marketing.activity.LeaveListActivity
import com.belnotro.marketing.activity.MyAccountActivity
import com.belnotro.marketing.activity.MyProfileActivity
import com.belnotro.marketing.backend.StoredFile
import com.belnotro.marketing.others.MultiSelectSpinner
import com.belnotro.marketing.others.Utils
import com.belnotro.marketing.utils.MyPref
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : BackendTest() {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a new MyPref on each use; every one reads the same session preferences file.
     */
    private val pref get() = MyPref(app)
    /**
     * single fails the test unless exactly one server user has this phone.
     */
    private fun user(phone: String) = TestBackend.server.users.single { it.phone == phone }

    private fun <T : Activity> follow(from: Activity, type: Class<T>) = following(from, type).get()

    /**
     * The intent is peeked before started consumes it, so the new activity is built from that same
     * intent with its extras.
     */
    private fun <T : Activity> following(from: Activity, type: Class<T>): ActivityController<T> {
        val next = shadowOf(from).peekNextStartedActivity()
        assertEquals(type.name, started(from))
        return Robolectric.buildActivity(type, next).setup()
    }

    /** Dialog buttons answer through a Handler message. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the queued message, so the button's action has finished before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * Consumes the next started intent; the !! fails if that intent named no component.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    /**
     * Builds a PNG width pixels wide and 4 high, filled with red, so a loaded image can be
     * recognised by its colour or its width.
     */
    private fun png(width: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB).apply { (0 until width).forEach { x -> (0 until 4).forEach { y -> setRGB(x, y, 0xff0000) } } }, "png", it)
    }.toByteArray()

    @Test
    fun myAccountOpensProfileLeaveAndBatteryAndLogoutStopsTrackingAfterAskingAndUnbindsWhenStopped() {
        TestBackend.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val service = TestBackend.bindLocationService()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home call stores the name, so this waits until home has loaded.
        TestBackend.waitFor { pref.getPref(pref.NAME) != null }
        // Drops the intents home started while loading, so the next peek is the account screen.
        shadowOf(home).clearNextStartedActivities()
        click(home, R.id.imgProfile)
        val controller = following(home, MyAccountActivity::class.java)
        val account = controller.get()
        // The account screen's binding, compared after stop with the list of unbound connections.
        val connection = shadowOf(app).boundServiceConnections.last()

        click(account, R.id.imgMyProfile)
        assertEquals(MyProfileActivity::class.java.name, started(account))
        click(account, R.id.imgLeave)
        assertEquals(LeaveListActivity::class.java.name, started(account))
        click(account, R.id.tvBatteryOptimization)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(account).nextStartedActivity.action)

        // Tracking is turned on so that logout has something to stop.
        service.requestLocationUpdates()
        click(account, R.id.imgLogout)
        // Before the dialog is confirmed, neither the session nor the tracking flag is cleared.
        assertTrue(pref.isLogin)
        assertTrue(Utils.requestingLocationUpdates(app))
        confirm()
        assertFalse(Utils.requestingLocationUpdates(app))
        assertTrue(shadowOf(service).isStoppedBySelf)
        // All four session keys are removed and read back as null.
        assertEquals(listOf(null, null, null, null), listOf(pref.USER_ID, pref.UID, pref.MOBILE, pref.NAME).map { pref.getPref(it) })
        // Masks with the flag, because the intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(account).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertEquals(ActivityLogin::class.java.name, started(account))
        assertTrue(account.isFinishing)
        // The unbinding is checked after stop, not just after finishing.
        controller.pause().stop()
        assertEquals(listOf(connection), shadowOf(app).unboundServiceConnections)
    }

    /** Stores the profile as the home call does; the server's user has this image. */
    private fun signInWithProfile(districts: String): String {
        val phone = TestBackend.signIn("Asha Rao", districts)
        val user = user(phone)
        // Square, as the view: Glide then keeps the decoded pixels, which Robolectric's canvas can't redraw.
        TestBackend.server.uploads["face$phone.png"] = StoredFile("face$phone.png", "image/png", png(4))
        user.image = "face$phone.png"
        pref.setPref(pref.NAME, user.name)
        pref.setPref(pref.USER_CODE, user.userCode)
        pref.setPref(pref.DISTRICT, user.districtId)
        // The image URL is the app's base address cut before "/erp", followed by /uploads/ and the
        // file name.
        pref.setPref(pref.IMAGE, System.getProperty("marketing.api.url").substringBefore("/erp") + "/uploads/" + user.image)
        return phone
    }

    private fun openProfile(): MyProfileActivity {
        val activity = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        // The screen's district call has answered once its id array is filled.
        TestBackend.waitFor { activity.districtIDArray.isNotEmpty() }
        return activity
    }

    private fun districtDialog(activity: Activity): AlertDialog {
        click(activity, R.id.districtSpinner)
        // The list checks its rows as it draws them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun spinnerText(activity: Activity) =
        activity.findViewById<MultiSelectSpinner>(R.id.districtSpinner).selectedItem.toString()

    @Test
    fun myProfileShowsTheStoredProfileAndUpdateFollowsTheServer() {
        val phone = signInWithProfile("1,3")
        val activity = openProfile()
        val code = activity.findViewById<EditText>(R.id.edtCode)
        val mobile = activity.findViewById<EditText>(R.id.edtPhoneNumber)
        assertEquals(user(phone).userCode, code.text.toString())
        assertEquals("Asha Rao", text(activity, R.id.edtName))
        assertEquals("+91 $phone", mobile.text.toString())
        assertFalse(code.isEnabled || mobile.isEnabled)
        val image = activity.findViewById<ImageView>(R.id.imgGallery)
        TestBackend.waitFor { (image.drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1) == Color.RED }
        // The names follow list order: ids 1 and 3 are Ahmedabad and Vadodara.
        assertEquals("Ahmedabad, Vadodara", spinnerText(activity))

        // Position 1 holds id 2, so the stored "1,3" becomes "1,2,3" on update.
        districtDialog(activity).listView.performItemClick(null, 1, 1)
        activity.findViewById<EditText>(R.id.edtName).setText("Asha R. Rao")
        click(activity, R.id.tvUpdate)
        // The screen finishes only after both the update and the home call that follows it
        // succeed.
        TestBackend.waitFor { activity.isFinishing }

        val user = user(phone)
        assertEquals(listOf("Asha R. Rao", "1,2,3", "face$phone.png"), listOf(user.name, user.districtId, user.image))
        // After the update the session holds the server user's name, code and districts.
        assertEquals(listOf(user.name, user.userCode, user.districtId), listOf(pref.NAME, pref.USER_CODE, pref.DISTRICT).map { pref.getPref(it) })
        assertTrue(pref.getPref(pref.IMAGE)!!.endsWith("/uploads/face$phone.png"))
    }

    @Test
    fun storedDistrictsArePreselectedByIdAndAnEmptyChoiceIsRefused() {
        val phone = signInWithProfile("7,3")
        // The session, not the server, decides what is preselected; id 99 matches no district and
        // is dropped.
        pref.setPref(pref.DISTRICT, "7,99,3")
        val activity = openProfile()
        assertEquals("Vadodara, Kutch", spinnerText(activity))
        val dialog = districtDialog(activity)
        // Ids 3 and 7 sit at positions 2 and 6 of the eight districts, so the text follows list
        // order, not stored order.
        assertEquals(listOf(2, 6), (0 until 8).filter { dialog.listView.isItemChecked(it) })

        dialog.listView.performItemClick(null, 2, 2)
        // Unchecking both leaves nothing selected.
        dialog.listView.performItemClick(null, 6, 6)
        assertEquals("Please select a district", toastAfter { click(activity, R.id.tvUpdate) })
        assertFalse(activity.isFinishing)
        // The update is refused on the device, so the server keeps the old ids.
        assertEquals("7,3", user(phone).districtId)
    }

    @Test
    fun pickedImageIsUploadedAndAnAccountFoundInactiveGoesToLogin() {
        val phone = signInWithProfile("2")
        // Width 5 tells the picked image apart from the stored image, which is 4 wide.
        val picked = File.createTempFile("picked", ".png").apply { writeBytes(png(5)) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = openProfile()
        click(activity, R.id.addImage)
        // Consumes the picker request; receiveResult then hands back the temporary file's URI as
        // the picked data.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(5, (activity.findViewById<ImageView>(R.id.imgGallery).drawable as BitmapDrawable).bitmap.width)

        click(activity, R.id.tvUpdate)
        // The back office turns the account off between the update and the home call that follows.
        repeat(500) { if (user(phone).image == "face$phone.png") Thread.sleep(10) }
        user(phone).active = false
        TestBackend.waitFor { activity.isFinishing }

        // The stored upload matches the picked file byte for byte.
        assertArrayEquals(picked.readBytes(), TestBackend.server.uploads[user(phone).image]!!.bytes)
        assertEquals(ActivityLogin::class.java.name, started(activity))
        assertFalse(pref.isLogin)
        // The inactive account clears the whole session, the district included.
        assertNull(pref.getPref(pref.DISTRICT))
    }

    @Test
    fun myProfileShowsAMessageAndStaysWhenTheServerFails() {
        val phone = signInWithProfile("1,3")
        lateinit var activity: MyProfileActivity
        // The district list call fails during setup, and the toast shows while the screen is
        // built.
        val districts = TestBackend.failing("district.php") { toastAfter { activity = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get() } }
        assertEquals("Failed to load data", districts)
        activity.findViewById<EditText>(R.id.edtName).setText("Asha R. Rao")
        assertEquals("Failed to load data", TestBackend.failing("marketing_edit_profile.php") { toastAfter { click(activity, R.id.tvUpdate) } })
        assertEquals("Asha Rao", user(phone).name)
        // With home failing after a successful edit, the toast carries the HTTP status and the
        // screen stays open.
        TestBackend.failing("home_marketing_v2.php") {
            click(activity, R.id.tvUpdate)
            TestBackend.waitFor { "HTTP 500" in ShadowToast.getTextOfLatestToast() }
        }
        // The edit itself reached the server, even though the home call failed.
        assertEquals("Asha R. Rao", user(phone).name)
        assertFalse(activity.isFinishing)
    }

    /**
     * month is zero-based as in DatePickerDialog, so 2 is March and 10 is November.
     */
    private fun pickDate(activity: Activity, layout: Int, year: Int, month: Int, day: Int) {
        click(activity, layout)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(list: LeaveListActivity): RecyclerView {
        val recycler = list.findViewById<RecyclerView>(R.id.leaveRecycleView)
        TestBackend.waitFor { recycler.adapter != null }
        // Measures and lays out the list by hand so that view holders are bound; the 5000 pixel
        // height leaves room for the rows these tests read.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 5000)
        return recycler
    }

    private fun row(recycler: RecyclerView, position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun leaveIsAppliedListedEditedAndDeleted() {
        val phone = TestBackend.signIn()
        val userId = user(phone).id
        val controller = Robolectric.buildActivity(LeaveListActivity::class.java).setup()
        val list = controller.get()
        // A new user has no leaves, so the list shows its empty layout.
        TestBackend.waitFor { list.findViewById<View>(R.id.noDataLayout).visibility == View.VISIBLE }
        click(list, R.id.addLeave)
        val add = follow(list, LeaveAddActivity::class.java)

        click(add, R.id.tvLeaveApply)
        // The from date is checked before the to date.
        assertEquals("Please Select From Date", ShadowToast.getTextOfLatestToast())
        pickDate(add, R.id.fromDateLayout, 2023, 2, 5)
        click(add, R.id.tvLeaveApply)
        assertEquals("Please Select To Date", ShadowToast.getTextOfLatestToast())
        pickDate(add, R.id.toDateLayout, 2023, 2, 7)
        // The date is shown as day-month-year and sent to the server as 2023-03-05.
        assertEquals("05-03-2023", text(add, R.id.tvFromDate))
        add.findViewById<EditText>(R.id.tvReason).setText("Family function")
        click(add, R.id.tvLeaveApply)
        TestBackend.waitFor { add.isFinishing }
        val leave = TestBackend.server.leaves.single { it.userId == userId }
        assertEquals("2023-03-05 2023-03-07 Family function", "${leave.from} ${leave.to} ${leave.reason}")

        // Pausing and resuming makes the list load again, now with the new leave.
        controller.pause().resume()
        val first = row(rows(list), 0)
        assertEquals(listOf("05 March 2023", "07 March 2023", "New"),
            listOf(R.id.tvFromData, R.id.tvToData, R.id.tvLeaveStatus).map { first.findViewById<TextView>(it).text.toString() })
        first.performClick()
        val edit = follow(list, LeaveEditActivity::class.java)
        // The edit screen keeps its dates in the server's year-month-day form.
        assertEquals("2023-03-05" to "2023-03-07", edit.fromDate to edit.toDate)
        assertEquals("Family function", text(edit, R.id.tvReason))
        pickDate(edit, R.id.toDateLayout, 2023, 2, 9)
        click(edit, R.id.tvLeaveApply)
        TestBackend.waitFor { edit.isFinishing }
        // The server changes the same leave object, so the earlier reference shows the new end
        // date.
        assertEquals("2023-03-09", leave.to.toString())

        // A second edit screen, built from the same intent, is used for the delete.
        val again = Robolectric.buildActivity(LeaveEditActivity::class.java, edit.intent).setup().get()
        click(again, R.id.tvLeaveDelete)
        // Nothing is deleted until the dialog is confirmed.
        assertEquals(1, TestBackend.server.leaves.count { it.userId == userId })
        confirm()
        TestBackend.waitFor { again.isFinishing }
        assertEquals(0, TestBackend.server.leaves.count { it.userId == userId })
    }

    @Test
    fun onlyNewLeavesOpenTheEditScreenAndDatesConvertEitherWay() {
        val phone = TestBackend.signIn()
        val session = arrayOf("user_id" to user(phone).id, "uid" to user(phone).uid)
        TestBackend.post("marketing_leave.php", *session, "from_date" to "2023-12-15", "to_date" to "2023-12-18", "reason" to "Trip")
        TestBackend.post("marketing_leave.php", *session, "from_date" to "2023-01-02", "to_date" to "2023-01-03", "reason" to "Ill")
        // Marking the Ill leave Approved leaves only the Trip leave with status New.
        TestBackend.server.leaves.last { it.reason == "Ill" && it.userId == user(phone).id }.status = "Approved"
        val list = Robolectric.buildActivity(LeaveListActivity::class.java).setup().get()
        val recycler = rows(list)

        // Row 0 is the approved leave, so tapping it starts nothing; row 1 is the New one.
        row(recycler, 0).performClick()
        assertNull(shadowOf(list).nextStartedActivity)
        row(recycler, 1).performClick()
        val edit = follow(list, LeaveEditActivity::class.java)
        assertEquals("15-12-2023", text(edit, R.id.tvFromDate))
        assertEquals("2023-12-15", edit.fromDate)
        // 20 November comes before 15 December, so applying is refused.
        pickDate(edit, R.id.toDateLayout, 2023, 10, 20)
        assertEquals("20-11-2023", text(edit, R.id.tvToDate))
        val refused = toastAfter { click(edit, R.id.tvLeaveApply) }
        assertEquals("To date cannot be before from date", refused)
        assertFalse(edit.isFinishing)
    }

    @Test
    fun leaveScreensShowAMessageAndStayWhenTheServerFails() {
        val phone = TestBackend.signIn()
        TestBackend.post("marketing_leave.php", "user_id" to user(phone).id, "uid" to user(phone).uid, "from_date" to "2023-03-05", "to_date" to "2023-03-07", "reason" to "Trip")
        val controller = Robolectric.buildActivity(LeaveListActivity::class.java)
        val list = TestBackend.failing("marketing_leave_list.php") {
            // With the list call failing, the empty layout shows even though a leave exists.
            controller.setup().get().also { TestBackend.waitFor { it.findViewById<View>(R.id.noDataLayout).visibility == View.VISIBLE } }
        }
        assertEquals(View.GONE, list.findViewById<View>(R.id.leaveRecycleView).visibility)

        click(list, R.id.addLeave)
        val add = follow(list, LeaveAddActivity::class.java)
        pickDate(add, R.id.fromDateLayout, 2023, 2, 9)
        pickDate(add, R.id.toDateLayout, 2023, 2, 10)
        assertEquals("Failed to load data", TestBackend.failing("marketing_leave.php") { toastAfter { click(add, R.id.tvLeaveApply) } })
        assertFalse(add.isFinishing)

        // Loading again after the failure lists the leave that was posted earlier.
        controller.pause().resume()
        row(rows(list), 0).performClick()
        val edit = follow(list, LeaveEditActivity::class.java)
        // Both the edit and the delete scripts fail inside this block.
        TestBackend.failing("marketing_leave_edit.php", "marketing_leave_delete.php") {
            assertEquals("Failed to load data", toastAfter { click(edit, R.id.tvLeaveApply) })
            // The delete calls the server only after its dialog is confirmed.
            assertTrue("HTTP 500" in toastAfter { click(edit, R.id.tvLeaveDelete); confirm() })
        }
        assertFalse(edit.isFinishing)
        // The failed delete leaves the single leave in place.
        assertEquals(1, TestBackend.server.leaves.count { it.userId == user(phone).id })
    }

    @Test
    fun anAprilLeaveOpensItsEditScreenUnderATurkishLocale() {
        val default = Locale.getDefault()
        // The server's English month name "April" must still convert while the default locale is
        // Turkish, whose month names and case rules differ.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            val phone = TestBackend.signIn()
            TestBackend.post("marketing_leave.php", "user_id" to user(phone).id, "uid" to user(phone).uid, "from_date" to "2023-04-03", "to_date" to "2023-04-04", "reason" to "Exam")
            val list = Robolectric.buildActivity(LeaveListActivity::class.java).setup().get()
            row(rows(list), 0).performClick()
            val edit = follow(list, LeaveEditActivity::class.java)
            assertEquals(listOf("03-04-2023", "04-04-2023"), listOf(text(edit, R.id.tvFromDate), text(edit, R.id.tvToDate)))
        } finally {
            // Restored in finally so that later tests run with the original locale.
            Locale.setDefault(default)
        }
    }
}
