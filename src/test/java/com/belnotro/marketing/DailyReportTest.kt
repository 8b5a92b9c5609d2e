/*
 * Drives the daily report screens (expenses, gallery, inquiries and distance per day) through
 * Robolectric against TestBackend.server, whose stored rows the tests read and change directly.
 * Each test signs in, opens a screen from a DailyReportActivity tile, follows each started intent
 * with next, and uses wait before asserting on work that finishes asynchronously. List screens
 * reload in onResume, so after an add or edit screen finishes, back shows the server's new state.
 * The failure tests wrap each step in TestBackend.failing so the named endpoints fail, then check
 * for a toast and that the screen stays open.
 */
package com.belnotro.marketing

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.activity.*
import com.belnotro.marketing.backend.LocationPoint
import com.belnotro.marketing.utils.MyPref
import java.awt.image.BufferedImage
import java.awt.image.BufferedImage.TYPE_INT_RGB
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.imageio.ImageIO
import org.junit.Assert.*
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
class DailyReportTest : BackendTest() {
    private val server = TestBackend.server
    private val wait = TestBackend::waitFor
    /**
     * The expected list date for rows created today, such as "05 March 2023". The English locale
     * keeps the month name matching the rows whatever the default locale is.
     */
    private val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH))
    /**
     * These getters are computed on each access, so they read the session that TestBackend.signIn
     * stored during the test rather than the session present when the class was built.
     */
    private val pref get() = MyPref(RuntimeEnvironment.getApplication())
    private val me get() = pref.getPref(pref.USER_ID).toString()
    /**
     * user_id and uid pairs, spread into TestBackend.post calls that seed rows through the same
     * endpoints the app uses.
     */
    private val session get() = arrayOf("user_id" to me, "uid" to pref.getPref(pref.UID).toString())

    /** The activity that [from] started, built from its intent as Android would. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
        // nextStartedActivity takes the intent off Robolectric's queue, so each started activity
        // can be followed only once. Building from that same intent keeps its extras.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * Opens a fresh DailyReportActivity, taps the tile and returns the controller of the screen it
     * started, so the test can later pause and resume that screen.
     */
    private fun <T : Activity> tile(id: Int, cls: Class<T>) =
        next(Robolectric.buildActivity(DailyReportActivity::class.java).setup().get().apply { click(id) }, cls)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns null while no toast has been shown since the last ShadowToast.reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Presses the positive button of the newest AlertDialog, the confirmation that the delete
     * buttons show.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs [act] while the server fails [calls]: the screen it leaves shows [message] and stays. */
    private fun <T : Activity> fails(vararg calls: String, message: String = "Failed to load data", act: () -> T): T =
        TestBackend.failing(*calls) {
            // Clears earlier toasts so the wait below can only pass on a toast raised by act.
            ShadowToast.reset()
            act().also {
                wait { toast() != null }
                // A substring check, with the actual toast text as the failure message.
                assertTrue(toast(), message in toast()!!)
                assertFalse(it.isFinishing)
            }
        }

    private fun Activity.row(list: Int, i: Int = 0): View {
        val rows = findViewById<RecyclerView>(list)
        // A list fills only after its server response arrives and its rows are laid out, so the
        // row at position i may not exist yet.
        wait { rows.findViewHolderForAdapterPosition(i) != null }
        return rows.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Brings [list] back to the front, where it reloads in onResume. */
    private fun back(list: ActivityController<*>) = list.pause().resume().get()

    @Test
    fun homeTileOpensTheDailyReportAndItsBackArrowCloses() {
        TestBackend.signIn()
        TestBackend.bindLocationService()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.click(R.id.dailyReportLayout)
        val report = next(home, DailyReportActivity::class.java).get()
        report.click(R.id.imgBack)
        assertTrue(report.isFinishing)
    }

    /**
     * Walks one expense through validation, creation, the list row, an edit and a delete, checking
     * the server's row after each step.
     */
    @Test
    fun expensesAreListedAddedEditedAndDeleted() {
        TestBackend.signIn()
        val list = tile(R.id.expenseLayout, ExpenseListActivity::class.java)
        list.get().click(R.id.addExpense)
        val add = next(list.get(), ExpenseAddActivity::class.java).get()
        val types = add.findViewById<Spinner>(R.id.typeSpinner)
        wait { types.adapter != null }
        // Validation runs in a fixed order: the amount first (shown as a field error), then the
        // date and then the type (both shown as toasts).
        add.click(R.id.tvExpenseSubmit)
        assertEquals("Amount is Required", add.error(R.id.edtAmount))
        add.type(R.id.edtAmount, "250")
        add.click(R.id.tvExpenseSubmit)
        assertEquals("Please Select Date", toast())
        add.click(R.id.dateLayout)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2023, 2, 5) }.getButton(BUTTON_POSITIVE).performClick()
        wait { add.text(R.id.tvDate) == "05-03-2023" }
        add.click(R.id.tvExpenseSubmit)
        assertEquals("Please Select Type", toast())
        types.setSelection(2, false)
        wait { true }
        add.click(R.id.tvExpenseSubmit)
        wait { add.isFinishing }
        val saved = server.expenses.single { it.userId == me }
        // The server keeps the amount and type id as strings and the date as a LocalDate.
        assertEquals(listOf("250", LocalDate.of(2023, 3, 5), "2"), listOf(saved.amount, saved.date, saved.typeId))

        val item = back(list).row(R.id.expenseRecycleView)
        assertTrue(!list.get().shown(R.id.noDataLayout))
        // A list row shows the amount after a rupee sign, the date as "dd MMMM yyyy" and the
        // type's name, so type id 2 shows as "Food".
        assertEquals(listOf("\u20b9 250", "05 March 2023", "Food"), listOf(item.text(R.id.tvAmount), item.text(R.id.tvExpenseDate), item.text(R.id.tvType)))
        item.performClick()
        val edit = next(list.get(), ExpenseEditActivity::class.java).get()
        val editTypes = edit.findViewById<Spinner>(R.id.typeSpinner)
        wait { editTypes.adapter != null }
        // The edit screen turns the row's date back into "dd-MM-yyyy" and preselects the type by
        // its name.
        assertEquals(listOf("250", "05-03-2023", "Food"), listOf(edit.text(R.id.edtAmount), edit.text(R.id.tvDate), editTypes.selectedItem))
        edit.type(R.id.edtAmount, "300")
        edit.click(R.id.tvExpenseSubmit)
        wait { edit.isFinishing }
        // Reads the row captured before the edit, so the test expects the server to change that
        // row rather than add another.
        assertEquals(listOf("300", LocalDate.of(2023, 3, 5), "2"), listOf(saved.amount, saved.date, saved.typeId))

        back(list).row(R.id.expenseRecycleView).performClick()
        val delete = next(list.get(), ExpenseEditActivity::class.java).get()
        delete.click(R.id.tvExpenseDelete)
        confirm()
        wait { delete.isFinishing }
        assertTrue(server.expenses.none { it.userId == me })
        back(list)
        // Once the list is empty it shows the no-data layout and hides the RecyclerView.
        wait { list.get().shown(R.id.noDataLayout) && !list.get().shown(R.id.expenseRecycleView) }
    }

    /**
     * A 4x3 RGB image with only its top-left pixel set to rgb. Different colours give different
     * file bytes, so uploads can be told apart.
     */
    private fun png(rgb: Int) = File.createTempFile("shot", ".png").apply { ImageIO.write(BufferedImage(4, 3, TYPE_INT_RGB).apply { setRGB(0, 0, rgb) }, "png", this) }

    /** Taps "add image" and answers the system picker with [png]. */
    private fun pick(a: Activity, png: File) {
        a.click(R.id.imgAddImage)
        // The picker is an activity started for a result, and this asserts that it is a
        // GET_CONTENT request.
        val picker = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // Delivers the file's URI as the picker's result, as if the user had chosen it.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    }

    @Test
    fun galleryImagesAreListedAddedEditedAndDeleted() {
        TestBackend.signIn()
        // What the user can grant on Android 13 and later, where this runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val list = tile(R.id.galleryLayout, GalleryListActivity::class.java)
        list.get().click(R.id.addGallery)
        val add = next(list.get(), GalleryAddActivity::class.java).get()
        add.click(R.id.tvGallerySubmit)
        assertEquals("Name is Required", add.error(R.id.edtName))
        add.type(R.id.edtName, "Shop front")
        add.click(R.id.tvGallerySubmit)
        assertEquals("Please Select Image", toast())
        val red = png(0xff0000)
        pick(add, red)
        add.click(R.id.tvGallerySubmit)
        wait { add.isFinishing }
        val saved = server.gallery.single { it.userId == me }
        val image = saved.image
        assertEquals("Shop front", saved.text)
        // The server must hold exactly the bytes of the chosen file under the stored image name.
        assertArrayEquals(red.readBytes(), server.uploads[image]!!.bytes)

        val item = back(list).row(R.id.galleryRecycleView)
        assertEquals("Shop front", item.text(R.id.tvName))
        val shown = item.findViewById<ImageView>(R.id.imgGallery)
        // Waits for the list to decode the upload. A red pixel at (0, 0) shows that the stored
        // image is the one displayed.
        wait { (shown.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == Color.RED }
        item.performClick()
        val edit = next(list.get(), GalleryEditActivity::class.java).get()
        assertEquals("Shop front", edit.text(R.id.edtName))
        edit.type(R.id.edtName, "Shop front, new sign")
        edit.click(R.id.tvGallerySubmit)
        wait { edit.isFinishing }
        // Editing only the name keeps the stored image name.
        assertEquals(listOf("Shop front, new sign", image), listOf(saved.text, saved.image))

        back(list).row(R.id.galleryRecycleView).performClick()
        val newImage = next(list.get(), GalleryEditActivity::class.java).get()
        val blue = png(0x0000ff)
        pick(newImage, blue)
        newImage.click(R.id.tvGallerySubmit)
        wait { newImage.isFinishing }
        // Reads saved.image again after the edit, so the blue bytes must be stored under whatever
        // name the row now holds.
        assertArrayEquals(blue.readBytes(), server.uploads[saved.image]!!.bytes)

        back(list).row(R.id.galleryRecycleView).performClick()
        val delete = next(list.get(), GalleryEditActivity::class.java).get()
        delete.click(R.id.tvGalleryDelete)
        confirm()
        wait { delete.isFinishing }
        assertTrue(server.gallery.none { it.userId == me })
    }

    @Test
    fun inquiriesAreListedAddedEditedAndDeleted() {
        TestBackend.signIn()
        val fields = listOf(R.id.edtFullName, R.id.edtLocation, R.id.edtPhoneNumber, R.id.edtRemarks)
        val values = listOf("Ravi Patel", "Anand", "9876543210", "Wants 200 bags")
        val list = tile(R.id.inquiryLayout, InquiryListActivity::class.java)
        list.get().click(R.id.addInquiry)
        val add = next(list.get(), InquiryAddActivity::class.java).get()
        // Fills all four fields in order: name, location, phone and remarks.
        fields.zip(values).forEach { add.type(it.first, it.second) }
        add.click(R.id.tvInquirySubmit)
        wait { add.isFinishing }
        val saved = server.inquiries.single { it.userId == me }
        assertEquals(values, listOf(saved.fullName, saved.location, saved.phone, saved.remark))

        val item = back(list).row(R.id.inquiryRecycleView)
        // The row shows the inquiry's date (today, the day it was added) and the phone number with
        // a "+91 " prefix.
        assertEquals(listOf("Ravi Patel", today, "+91 9876543210"), listOf(R.id.tvInquiryName, R.id.tvInquiryDate, R.id.tvInquiryNumber).map { item.text(it) })
        item.performClick()
        val edit = next(list.get(), InquiryEditActivity::class.java).get()
        assertEquals(values, fields.map { edit.text(it) })
        edit.type(R.id.edtLocation, "Nadiad")
        edit.click(R.id.tvInquirySubmit)
        wait { edit.isFinishing }
        assertEquals(listOf("Ravi Patel", "Nadiad", "9876543210"), listOf(saved.fullName, saved.location, saved.phone))

        back(list).row(R.id.inquiryRecycleView).performClick()
        val delete = next(list.get(), InquiryEditActivity::class.java).get()
        delete.click(R.id.tvInquiryDelete)
        confirm()
        wait { delete.isFinishing }
        assertTrue(server.inquiries.none { it.userId == me })
    }

    @Test
    fun distancePerDayShowsTheServersSumAndTakesAManualDistance() {
        TestBackend.signIn()
        // Two fixes on the equator, at longitudes 72 and 73. One degree of longitude there is
        // about 111.19 km, the distance the row is expected to show.
        for (lon in listOf("72", "73")) TestBackend.post("user_location.php", *session, "u_langitutde" to "0", "u_longitutde" to lon)
        val screen = tile(R.id.distanceLayout, DistanceActivity::class.java).get()
        val item = screen.row(R.id.distanceRecycleView)
        // "-" stands for a day with no manual distance yet.
        assertEquals(listOf(today, "111.19 KM", "-"), listOf(R.id.tvDate, R.id.tvDistance, R.id.tvManualDistance).map { item.text(it) })
        item.findViewById<View>(R.id.imgEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The edit dialog repeats the day and the computed distance, and its manual field starts
        // empty.
        assertEquals(listOf(today, "111.19 KM", ""), listOf(R.id.tvDate, R.id.tvDistance, R.id.edtManualDistance).map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.findViewById<EditText>(R.id.edtManualDistance).setText("12.5")
        dialog.findViewById<View>(R.id.tvDistanceUpdate).performClick()
        wait { !dialog.isShowing }
        val manual = server.manualDistances.single { it.userId == me }
        // The manual distance is saved for today, and the value is kept as the typed string.
        assertEquals(listOf(LocalDate.now(), "12.5"), listOf(manual.date, manual.value))
        // After the update the list reloads and shows the manual value with " KM".
        wait { screen.row(R.id.distanceRecycleView).text(R.id.tvManualDistance) == "12.5 KM" }
    }

    @Test
    fun everyListShowsNoDataWhileTheServerHoldsNoRow() {
        TestBackend.signIn()
        for ((tileId, cls, rows) in listOf(Triple(R.id.expenseLayout, ExpenseListActivity::class.java, R.id.expenseRecycleView),
                Triple(R.id.galleryLayout, GalleryListActivity::class.java, R.id.galleryRecycleView),
                Triple(R.id.inquiryLayout, InquiryListActivity::class.java, R.id.inquiryRecycleView),
                Triple(R.id.distanceLayout, DistanceActivity::class.java, R.id.distanceRecycleView))) {
            // A freshly signed-in user has no rows, so every list should reach the no-data layout
            // and hide its RecyclerView.
            val screen = tile(tileId, cls).get()
            wait { screen.shown(R.id.noDataLayout) }
            assertEquals(View.GONE, screen.findViewById<View>(rows).visibility)
        }
    }

    @Test
    fun listDatesOfOneAndTwoDigitMonthsTurnIntoRequestDates() {
        TestBackend.signIn()
        // Seeds an expense whose month has two digits, straight through the endpoint.
        TestBackend.post("marketing_add_expence.php", *session, "amount" to "80", "e_date" to "2023-12-15", "type_id" to "4", "remark" to "")
        val list = tile(R.id.expenseLayout, ExpenseListActivity::class.java).get()
        list.row(R.id.expenseRecycleView).performClick()
        val edit = next(list, ExpenseEditActivity::class.java).get()
        // edit.date holds the request form yyyy-MM-dd, converted from the list's display date.
        assertEquals(listOf("15-12-2023", "2023-12-15"), listOf(edit.text(R.id.tvDate), edit.date))

        val days = listOf(LocalDate.of(2023, 12, 15), LocalDate.of(2023, 3, 5))
        // One fix per day at 10:00, added straight to the server, gives one distance row per day.
        days.forEach { server.locations += LocationPoint(me, 0.0, 72.0, it.atTime(10, 0)) }
        val screen = tile(R.id.distanceLayout, DistanceActivity::class.java).get()
        // Rows are expected newest first: row 0 (15 December) gets 1 and row 1 (5 March, a
        // one-digit month) gets 2, as the final assertion checks.
        for (i in days.indices) {
            screen.row(R.id.distanceRecycleView, i).findViewById<View>(R.id.imgEdit).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.edtManualDistance).setText("${i + 1}")
            dialog.findViewById<View>(R.id.tvDistanceUpdate).performClick()
            wait { !dialog.isShowing }
        }
        assertEquals(days.zip(listOf("1", "2")), server.manualDistances.filter { it.userId == me }.map { it.date to it.value })
    }

    @Test
    fun inquiryFormsNameTheFirstMissingFieldAndSendNothing() {
        TestBackend.signIn()
        val fields = listOf(R.id.edtFullName to "Full Name is Required", R.id.edtLocation to "Location is Require", R.id.edtPhoneNumber to "Phone Number is Require")
        // An edit intent whose required fields are all blank.
        val blank = Intent().putExtra("id", "1").putExtra("fullName", "").putExtra("phoneNo", "").putExtra("location", "").putExtra("remark", "")
        for (inquiry in listOf(Robolectric.buildActivity(InquiryAddActivity::class.java).setup().get(),
                Robolectric.buildActivity(InquiryEditActivity::class.java, blank).setup().get())) {
            for ((id, message) in fields) {
                // Errors are cleared before each submit, so only the error from the latest check
                // can show.
                fields.forEach { inquiry.findViewById<EditText>(it.first).error = null }
                inquiry.click(R.id.tvInquirySubmit)
                // Each submit must flag exactly one field, the first empty one in form order.
                // Filling it with "x" then moves the check on to the next field.
                assertEquals(fields.map { if (it.first == id) message else null }, fields.map { inquiry.error(it.first) })
                inquiry.type(id, "x")
            }
        }
        // No progress dialog: no request was started.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun expenseScreensShowTheFailureAndStayWhenTheServerFails() {
        TestBackend.signIn()
        fails("marketing_expence_list.php") { open(ExpenseListActivity::class.java) }
        val add = fails("marketing_type_list.php") { open(ExpenseAddActivity::class.java) }
        // The type list failed to load, so date and typeId are set directly on the screen so that
        // the submit reaches the add endpoint.
        add.apply { type(R.id.edtAmount, "250"); date = "2023-03-05"; typeId = 2 }
        fails("marketing_add_expence.php") { add.apply { click(R.id.tvExpenseSubmit) } }
        // The date is passed in the list's display form, as a list row would pass it.
        val expense = Intent().putExtra("id", "1").putExtra("amount", "250").putExtra("date", "05 March 2023").putExtra("type", "2")
        val edit = fails("marketing_type_list.php") { open(ExpenseEditActivity::class.java, expense) }
        fails("marketing_edit_expence.php") { edit.apply { click(R.id.tvExpenseSubmit) } }
        // A delete reaches the server only after its confirmation dialog is accepted.
        fails("marketing_delete_expence.php") { edit.apply { click(R.id.tvExpenseDelete); confirm() } }
    }

    @Test
    fun galleryScreensShowTheFailureAndStayWhenTheServerFails() {
        TestBackend.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        fails("gallery_list.php") { open(GalleryListActivity::class.java) }
        fails("add_gallery.php") { open(GalleryAddActivity::class.java).apply { type(R.id.edtName, "Shop front"); pick(this, png(0xff0000)); click(R.id.tvGallerySubmit) } }
        val edit = open(GalleryEditActivity::class.java, Intent().putExtra("id", "1").putExtra("text", "Shop front"))
        fails("edit_gallery.php") { edit.apply { click(R.id.tvGallerySubmit) } }
        fails("delete_gallery.php") { edit.apply { click(R.id.tvGalleryDelete); confirm() } }
    }

    @Test
    fun inquiryScreensShowTheFailureAndStayWhenTheServerFails() {
        TestBackend.signIn()
        fails("marketing_inquiry_list.php") { open(InquiryListActivity::class.java) }
        val fields = listOf(R.id.edtFullName, R.id.edtLocation, R.id.edtPhoneNumber)
        fails("marketing_inquiry.php") { open(InquiryAddActivity::class.java).apply { fields.forEach { type(it, "x") }; click(R.id.tvInquirySubmit) } }
        val inquiry = Intent().putExtra("id", "1").putExtra("fullName", "Ravi Patel").putExtra("phoneNo", "9876543210").putExtra("location", "Anand").putExtra("remark", "")
        val edit = open(InquiryEditActivity::class.java, inquiry)
        fails("marketing_inquiry_edit.php") { edit.apply { click(R.id.tvInquirySubmit) } }
        // This screen's failure toast carries the HTTP status text instead of the default message.
        fails("marketing_inquiry_delete.php", message = "HTTP 500") { edit.apply { click(R.id.tvInquiryDelete); confirm() } }
    }

    @Test
    fun distanceScreenShowsTheFailureAndKeepsItsDialogWhenTheServerFails() {
        TestBackend.signIn()
        fails("marketing_distance_list.php") { open(DistanceActivity::class.java) }
        // A fix for today gives the freshly opened distance screen one row to edit.
        server.locations += LocationPoint(me, 0.0, 72.0, LocalDate.now().atTime(10, 0))
        val screen = open(DistanceActivity::class.java)
        screen.row(R.id.distanceRecycleView).findViewById<View>(R.id.imgEdit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fails("add_distance.php") { screen.apply { dialog.findViewById<View>(R.id.tvDistanceUpdate).performClick() } }
        // The dialog stays open after the failed update, so the value can be sent again.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun anAprilExpenseOpensUnderATurkishLocaleAndTakesATypeReportedWithoutItsRowView() {
        TestBackend.signIn()
        TestBackend.post("marketing_add_expence.php", *session, "amount" to "80", "e_date" to "2023-04-05", "type_id" to "2", "remark" to "")
        val locale = Locale.getDefault()
        // The default locale is switched to Turkish so the list's English date "05 April 2023"
        // must still convert to 2023-04-05. The finally block restores it for the other tests.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            val list = tile(R.id.expenseLayout, ExpenseListActivity::class.java).get()
            list.row(R.id.expenseRecycleView).performClick()
            val edit = next(list, ExpenseEditActivity::class.java).get()
            assertEquals(listOf("05-04-2023", "2023-04-05"), listOf(edit.text(R.id.tvDate), edit.date))
            val types = edit.findViewById<Spinner>(R.id.typeSpinner)
            wait { types.adapter != null }
            // As AdapterView reports it when the selected row is not laid out, e.g. after recreation.
            types.onItemSelectedListener!!.onItemSelected(types, null, 3, 3)
            edit.click(R.id.tvExpenseSubmit)
            wait { edit.isFinishing }
            assertEquals("4", server.expenses.single { it.userId == me }.typeId)
        } finally {
            Locale.setDefault(locale)
        }
    }
}
