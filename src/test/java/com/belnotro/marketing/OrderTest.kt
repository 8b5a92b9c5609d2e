/*
 * Drives the dealer and order screens under Robolectric against TestBackend and checks both what
 * each screen shows and what the server records. Before every test a user is signed in and a
 * dealer named Ramesh is added over HTTP, so order() attaches orders to that dealer until a test
 * reassigns dealerId. The helpers create server state directly, start activities with setup(), and
 * read RecyclerView rows after scrolling and idling the main looper. Most tests end by comparing
 * the server's dealers or orders lists, which the screens change only through their own HTTP
 * calls.
 */
package com.belnotro.marketing

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.activity.DealerAddActivity
import com.belnotro.marketing.activity.OrderActivity
import com.belnotro.marketing.activity.OrderAddActivity
import com.belnotro.marketing.activity.OrderDetailsActivity
import com.belnotro.marketing.activity.OrderEditActivity
import com.belnotro.marketing.backend.Order
import com.belnotro.marketing.utils.MyPref
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderTest : BackendTest() {
    /**
     * A getter, so each access reads TestBackend's current server object.
     */
    private val server get() = TestBackend.server
    private lateinit var user: String
    private lateinit var uid: String
    /**
     * The dealer order() attaches new orders to; tests that add a second dealer reassign it, so
     * later orders belong to that dealer.
     */
    private lateinit var dealerId: String

    @Before
    fun signInWithADealer() {
        // Sign-in must run first because it stores the preferences read next; the !! makes setup
        // fail if either value is missing.
        TestBackend.signIn()
        val pref = MyPref(RuntimeEnvironment.getApplication())
        user = pref.getPref(pref.USER_ID)!!
        uid = pref.getPref(pref.UID)!!
        dealerId = addDealer("Ramesh")
    }

    /** add_dealer.php as DealerAddActivity sends it: text parts and an empty document part. */
    private fun addDealer(name: String): String {
        // Every text part goes as application/json with no file name; the document part has an
        // empty name and an empty body.
        val text = MediaType.parse("application/json")
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        listOf("uid" to uid, "user_id" to user, "type_id" to "1", "d_name" to name, "firm_name" to "$name Traders", "gst_no" to "",
            "phone_no" to "9812345678", "center" to "", "district_id" to "1", "security_deposit" to "", "d_date" to "2024-03-05",
            "payment_type" to "1", "remark" to "").forEach { body.addFormDataPart(it.first, null, RequestBody.create(text, it.second)) }
        body.addFormDataPart("document", "", RequestBody.create(text, ""))
        // The base URL comes from a system property, and the response is closed unread because the
        // dealer id is read from the server afterwards.
        val url = System.getProperty("marketing.api.url") + "add_dealer.php"
        OkHttpClient().newCall(Request.Builder().url(url).post(body.build()).build()).execute().close()
        // last takes this user's newest dealer, which is the one just added as long as nothing
        // else adds one in between.
        return server.dealers.last { it.userId == user }.id
    }

    /** An order for the current dealer; rows as "productId:bags:rate". */
    private fun order(vararg rows: String, gst: String = "1", status: Int = 1): Order {
        // Example: rows "1:10:300" and "2:5:200" become
        // {"product":[{"id":"0","product_id":"1","no_of_bags":"10","rate":"300"},{"id":"0","product_id":"2","no_of_bags":"5","rate":"200"}]}.
        val json = rows.joinToString(",", "{\"product\":[", "]}") {
            // Each row needs three colon-separated parts; with fewer, the third component throws.
            val (p, bags, rate) = it.split(":")
            "{\"id\":\"0\",\"product_id\":\"$p\",\"no_of_bags\":\"$bags\",\"rate\":\"$rate\"}"
        }
        TestBackend.post("marketing_order_v2.php", "user_id" to user, "uid" to uid, "dealer_id" to dealerId, "delivery_location" to "Site 4",
            "order_date" to "2024-03-05", "remark" to "Urgent", "is_gst" to gst, "ex_factory" to "0", "product" to json)
        // The status is set on the server's order object, not sent over HTTP; the default 1 is
        // what the list shows as Pending.
        return server.orders.last { it.userId == user }.also { it.status = status }
    }

    /**
     * Same productId:bags:rate form as order(); toPlainString prints a rate such as 250.5 without
     * an exponent, so rows compare as plain text.
     */
    private fun rows(order: Order) = order.rows.map { "${it.productId}:${it.bags}:${it.rate.toPlainString()}" }
    /**
     * setup() runs create, start and resume and makes the activity visible, so its onCreate and
     * onResume work has run when this returns.
     */
    private inline fun <reified T : Activity> start(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent).setup().get()
    private inline fun <reified T> opened(id: String) = Intent(RuntimeEnvironment.getApplication(), T::class.java).putExtra("id", id)
    private fun waitFor(condition: () -> Boolean) = TestBackend.waitFor(condition)
    /**
     * Runs every task queued on the main looper, such as posted spinner callbacks or layout
     * passes, before the screen is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.click(id: Int) = window.decorView.click(id)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun Activity.texts(vararg ids: Int) = window.decorView.texts(*ids)
    /**
     * Scrolling first gets the row at i bound even when it was off screen; the !! fails the test
     * if no holder exists after idling.
     */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        idle()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * One text per adapter item, top to bottom, taken from the view with the given id in each row.
     */
    private fun RecyclerView.column(id: Int) = (0 until adapter!!.itemCount).map { row(it).texts(id)[0] }

    /** Fills the open product dialog (position null keeps the spinner as it is) and presses its button. */
    private fun productDialog(position: Int?, bags: String, rate: String) {
        // Works on whichever dialog opened last, so the caller must have just opened the product
        // dialog.
        val dialog = dialog()
        position?.let { dialog.findViewById<Spinner>(R.id.productSpinner).setSelection(it) }
        dialog.findViewById<EditText>(R.id.edtNoOfBags).setText(bags)
        dialog.findViewById<EditText>(R.id.edtProductRate).setText(rate)
        // Idling lets the spinner selection and typed text take effect before the button reads
        // them.
        idle()
        dialog.findViewById<View>(R.id.tvAddProduct).performClick()
    }

    /** Runs the step while the server fails the calls: each failure toasts, and the step's screen stays open. */
    private fun <T : Activity> failing(vararg calls: String, step: () -> T): T = TestBackend.failing(*calls) {
        // Counting before the step means waiting for shown + calls.size expects exactly one new
        // toast per failing call, so three failing calls need three toasts.
        val shown = ShadowToast.shownToastCount()
        step().also {
            waitFor { ShadowToast.shownToastCount() == shown + calls.size }
            // Only the latest toast is compared, and the step's activity must not be finishing.
            assertEquals("Failed to load data" to false, toast() to it.isFinishing)
        }
    }

    @Test
    fun addDealerFromTheHomeTileSendsTheFormAndTheDocument() {
        TestBackend.bindLocationService()
        val main = start<MainActivity>()
        main.click(R.id.dealerLayout)
        // The dealer screen is started from the intent the home tile launched, not from a fresh
        // one.
        val screen = start<DealerAddActivity>(shadowOf(main).nextStartedActivity)
        // The district spinner gets an adapter only once the districts have loaded, so the
        // spinners are set after that.
        waitFor { screen.v<Spinner>(R.id.districtSpinner).adapter != null }
        // Each pass submits, records the error on the next empty field, then fills that field; the
        // result shows the checks run name, firm, phone, one at a time.
        val errors = listOf(R.id.edtFullName to "Asha", R.id.edtFirmName to "Asha Cement", R.id.edtPhoneNumber to "9876543210").map { (id, value) ->
            screen.click(R.id.tvAddDealer)
            screen.v<EditText>(id).run { error.toString().also { setText(value) } }
        }
        assertEquals(listOf("Name is Required", "Firm is Require", "Phone No is Require"), errors)
        screen.v<Spinner>(R.id.typeSpinner).setSelection(2)
        screen.v<Spinner>(R.id.typeOfPaymentSpinner).setSelection(3)
        screen.v<Spinner>(R.id.districtSpinner).setSelection(5)
        // DatePicker months count from zero, so month 2 is March: the screen shows 05-03-2024 and
        // the server receives 2024-03-05.
        screen.click(R.id.dateLayout)
        (dialog() as DatePickerDialog).run { updateDate(2024, 2, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        assertEquals(listOf("05-03-2024"), screen.texts(R.id.tvDate))
        val png = File.createTempFile("document", ".png")
        // A real 4x4 PNG on disk gives the bytes the upload is compared against at the end.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The permission is granted before the tap; the activity started for a result then
        // receives the file's URI as its data.
        shadowOf(screen.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        screen.click(R.id.imgDocument)
        shadowOf(screen).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))) }
        idle()
        screen.click(R.id.tvAddDealer)
        waitFor { screen.isFinishing }
        assertEquals("Dealer added successfully", toast())
        val dealer = server.dealers.last { it.userId == user }
        // Spinner positions 2, 3 and 5 arrive as typeId, paymentType and districtId 2, 3 and 5.
        assertEquals(listOf("2", "3", "5", "2024-03-05", "Asha", "Asha Cement", "9876543210"),
            listOf(dealer.typeId, dealer.paymentType, dealer.districtId, dealer.date, dealer.name, dealer.firmName, dealer.phone))
        // The server keeps the upload under the dealer's document name, and its bytes must equal
        // the PNG's.
        assertArrayEquals(png.readBytes(), server.uploads[dealer.document]!!.bytes)
    }

    @Test
    fun orderListShowsTheOrdersSearchesAndOpensAPendingOneForEditing() {
        // The first order belongs to Ramesh (10×300 = 3000); after addDealer, dealerId points at
        // Suresh, so the second order (4×250) is his.
        val pending = order("1:10:300")
        dealerId = addDealer("Suresh")
        order("2:4:250", status = 2)
        val screen = start<OrderActivity>()
        val list = screen.v<RecyclerView>(R.id.orderRecycleView)
        waitFor { list.adapter?.itemCount == 2 }
        // Row 1 holds the older Ramesh order, so the list shows the newest order first.
        assertEquals(listOf("#" + pending.orderNo, "(Pending)", "05 March 2024", "Ramesh Traders", "₹ 3000"),
            list.row(1).texts(R.id.tvOrderNumber, R.id.tvOrderStatus, R.id.tvOrderDate, R.id.tvOrderName, R.id.tvOrderPrice))
        val search = screen.v<androidx.appcompat.widget.SearchView>(R.id.searchView)
        // A lower-case query still matches Suresh Traders.
        search.setQuery("suresh", true)
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf("Suresh Traders"), list.column(R.id.tvOrderName))
        repeat(2) { search.isIconified = true } // the first close clears the text
        waitFor { list.adapter?.itemCount == 2 }
        // The pending order opens the edit screen with its id as the "id" extra.
        list.row(1).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(OrderEditActivity::class.java.name to pending.id, next.component!!.className to next.getStringExtra("id"))
    }

    @Test
    fun filterMenuSortsTheListAndTheStatusGivesColourAndScreen() {
        // Totals in creation order: 900 (status 1), 1200 (status 2), 50 (status 3), 300 (status
        // 4).
        val orders = listOf(order("1:3:300"), order("1:12:100", status = 2), order("1:1:50", status = 3), order("2:2:150", status = 4))
        val screen = start<OrderActivity>()
        val list = screen.v<RecyclerView>(R.id.orderRecycleView)
        waitFor { list.adapter?.itemCount == 4 }
        // Each menu item is chosen through a freshly opened popup, then prices are read top to
        // bottom without the rupee prefix.
        val sorted = listOf(R.id.action_descending, R.id.action_high_low, R.id.action_low_high, R.id.action_ascending).map { item ->
            screen.click(R.id.imgFilter)
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            list.column(R.id.tvOrderPrice).map { it.removePrefix("₹ ") }
        }
        // Descending keeps creation order and ascending reverses it, while the price items sort by
        // total; the list is left in ascending order for the loop below.
        assertEquals(listOf(listOf("900", "1200", "50", "300"), listOf("1200", "900", "300", "50"),
            listOf("50", "300", "900", "1200"), listOf("300", "50", "1200", "900")), sorted)
        // Indexed by row after the ascending sort: row 0 is status 4 (gray), row 1 status 3 (red),
        // row 2 status 2 (green), row 3 status 1 (orange).
        val colours = listOf(R.color.gray_, R.color.red, R.color.green, R.color.orange)
        val strips = listOf(R.drawable.order_status_gray, R.drawable.order_status_red, R.drawable.order_status_green, R.drawable.order_status_orange)
        // Statuses 4, 3 and 2 open the details screen; only the pending order in row 3 opens the
        // edit screen.
        val opens = List(3) { OrderDetailsActivity::class.java.name } + OrderEditActivity::class.java.name
        for (i in 0..3) {
            val row = list.row(i)
            assertEquals(screen.getColor(colours[i]), row.findViewById<TextView>(R.id.tvOrderStatus).currentTextColor)
            assertEquals(strips[i], shadowOf(row.findViewById<View>(R.id.tvOrderColor).background).createdFromResId)
            row.performClick()
            val next = shadowOf(screen).nextStartedActivity
            // orders[3 - i] because the list now runs from the last order created to the first.
            assertEquals(opens[i] to orders[3 - i].id, next.component!!.className to next.getStringExtra("id"))
        }
    }

    @Test
    fun addOrderPicksADealerAndProductsAndSendsThemAsOneOrder() {
        // Suresh's id is the dealerId the submitted order must carry.
        dealerId = addDealer("Suresh")
        val screen = start<OrderAddActivity>()
        val dealers = screen.v<Spinner>(R.id.dealerSpinner)
        // Both the dealer list and the product names must be loaded before the form is used.
        waitFor { dealers.adapter != null && screen.productNameArray.isNotEmpty() }
        screen.click(R.id.tvNext)
        assertEquals("Please Select Dealer", toast())
        dealers.performClick()
        // The dealer spinner opens a searchable list dialog; "sur" narrows it so that item 0 is
        // Suresh.
        dialog().findViewById<SearchView>(R.id.search).setQuery("sur", false)
        dialog().findViewById<ListView>(R.id.listItems).performItemClick(null, 0, 0)
        idle()
        // The selected item joins the dealer's name and the server's dealer code.
        assertEquals("Suresh - " + server.dealers.last().dealerCode, dealers.selectedItem)
        screen.click(R.id.tvNext)
        assertEquals("Please Add Atleast 1 product", toast())
        screen.click(R.id.addProduct)
        // Each attempt stops at the first missing field, product, then bags, then rate, with its
        // own message.
        productDialog(null, "", "")
        assertEquals("Please Select Product", toast())
        productDialog(1, "", "")
        assertEquals("Bags is Require", dialog().findViewById<EditText>(R.id.edtNoOfBags).error)
        productDialog(1, "10", "")
        assertEquals("Rate is Require", dialog().findViewById<EditText>(R.id.edtProductRate).error)
        // This valid attempt adds the first row; each further row needs the add button pressed
        // again.
        productDialog(1, "10", "300")
        for ((product, bags, rate) in listOf(Triple(3, "5", "250.5"), Triple(4, "1", "1"))) {
            screen.click(R.id.addProduct)
            productDialog(product, bags, rate)
        }
        val products = screen.v<RecyclerView>(R.id.productList)
        // Row 2 (1 bag at 1) is removed, and editing row 0 reopens the dialog filled with its
        // product and bag count.
        products.row(2).click(R.id.tvDelete)
        products.row(0).click(R.id.tvEdit)
        idle()
        assertEquals("OPC 53 Grade" to "10", dialog().findViewById<Spinner>(R.id.productSpinner).selectedItem to
            dialog().findViewById<EditText>(R.id.edtNoOfBags).text.toString())
        // null keeps OPC 53 Grade selected; only the bags change, to 12.
        productDialog(null, "12", "300")
        screen.click(R.id.tvNext)
        // Back from the second step returns to the first step's layout instead of closing the
        // screen.
        screen.click(R.id.imgBack)
        assertEquals(View.VISIBLE, screen.v<View>(R.id.orderLayout1).visibility)
        screen.click(R.id.tvNext)
        screen.v<EditText>(R.id.edtDeliveryLocation).setText("Site 9")
        screen.v<CheckBox>(R.id.checkBoxGST).isChecked = true
        screen.click(R.id.tvOrderSubmit)
        waitFor { screen.isFinishing }
        val order = server.orders.last { it.userId == user }
        // The deleted row never reaches the server, and the edited row is sent with 12 bags.
        assertEquals(listOf("1:12:300", "3:5:250.5"), rows(order))
        // The total is 12×300 + 5×250.5 = 3600 + 1252.5 = 4852.5, and the ticked GST box is sent
        // as 1.
        assertEquals(listOf(dealerId, "Site 9", "1", "0", "4852.5"),
            listOf(order.dealerId, order.location, order.isGst, order.exFactory, order.total.toPlainString()))
    }

    @Test
    fun editOrderChangesRowsAndDropsGstAfterAFailedUpdateThenDeletesTheOrder() {
        // Two saved rows, 10×300 of product 1 and 5×200 of product 2; savedId is the second row's
        // server id.
        val order = order("1:10:300", "2:5:200")
        val savedId = order.rows[1].id
        val screen = start<OrderEditActivity>(opened<OrderEditActivity>(order.id))
        val products = screen.v<RecyclerView>(R.id.productList)
        waitFor { products.adapter?.itemCount == 2 && screen.v<Spinner>(R.id.dealerSpinner).adapter != null }
        // The loaded order fills the form: the delivery location, and the GST box ticked from
        // is_gst 1.
        assertEquals(listOf("Site 4") to true, screen.texts(R.id.edtDeliveryLocation) to screen.v<CheckBox>(R.id.checkBoxGST).isChecked)
        assertEquals(listOf("OPC 53 Grade", "OPC 43 Grade"), products.column(R.id.tvProductName))
        products.row(1).click(R.id.tvEdit)
        idle()
        assertEquals("OPC 43 Grade", dialog().findViewById<Spinner>(R.id.productSpinner).selectedItem)
        // Changes row 1 to 8 bags on screen only; the server keeps 5 until submit.
        productDialog(null, "8", "200")
        products.row(0).click(R.id.tvDelete)
        // Deleting a saved row reaches the server at once, before any submit, and does not carry
        // the pending change to 8 bags.
        waitFor { rows(order) == listOf("2:5:200") }
        for (product in listOf(2, 3)) {
            screen.click(R.id.addProduct)
            productDialog(product, "2", "50")
        }
        // Row 1 is the first newly added row; removing a row that was never saved leaves the
        // server's rows unchanged.
        products.row(1).click(R.id.tvDelete)
        idle()
        assertEquals(listOf("2:5:200"), rows(order))
        screen.click(R.id.tvNext)
        // The failed update shows a toast and keeps the screen open; the GST box is then cleared
        // and the second submit succeeds.
        failing("marketing_order_edit.php") { screen.apply { click(R.id.tvOrderSubmit) } }
        screen.v<CheckBox>(R.id.checkBoxGST).isChecked = false
        screen.click(R.id.tvOrderSubmit)
        waitFor { screen.isFinishing }
        // The edited row now has 8 bags, and the one remaining new row has been added by the
        // update.
        assertEquals(listOf("2:8:200", "4:2:50"), rows(order))
        // The edited row is still the same server row, keeping savedId, and the cleared box is
        // sent as is_gst 0.
        assertEquals(savedId to "0", order.rows[0].id to order.isGst)

        // A second screen on the same order; the delete button is on the second step, so Next
        // comes first.
        val again = start<OrderEditActivity>(opened<OrderEditActivity>(order.id))
        waitFor { again.v<RecyclerView>(R.id.productList).adapter != null }
        again.click(R.id.tvNext)
        // Deletion waits for the positive button of a confirmation alert.
        again.click(R.id.tvOrderDelete)
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { again.isFinishing }
        // The order object itself is removed from the server's list.
        assertEquals(false, order in server.orders)
    }

    @Test
    fun failingCallsLeaveTheDealerAndOrderScreensOpenWithAMessage() {
        // The screen still opens without districts; the three required fields are filled so the
        // add call is made and can fail.
        failing("district.php") { start<DealerAddActivity>() }.run {
            listOf(R.id.edtFullName, R.id.edtFirmName, R.id.edtPhoneNumber).forEach { v<EditText>(it).setText("9876543210") }
            failing("add_dealer.php") { apply { click(R.id.tvAddDealer) } }
        }
        // Sorting while no orders have loaded must leave the list without an adapter.
        failing("marketing_order_list.php") { start<OrderActivity>() }.run {
            click(R.id.imgFilter)
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_high_low))
            assertEquals(null, v<RecyclerView>(R.id.orderRecycleView).adapter)
        }
        val order = order("1:10:300")
        failing("marketing_order_detail.php") { start<OrderDetailsActivity>(opened<OrderDetailsActivity>(order.id).putExtra("status", "")) }
        failing("marketing_order_detail.php") { start<OrderEditActivity>(opened<OrderEditActivity>(order.id)) }
        // Without the product list the loaded rows still carry their names.
        failing("product_list.php") { start<OrderEditActivity>(opened<OrderEditActivity>(order.id)) }.run {
            waitFor { v<RecyclerView>(R.id.productList).adapter != null }
            assertEquals(listOf("OPC 53 Grade"), v<RecyclerView>(R.id.productList).column(R.id.tvProductName))
        }
        // Three failing calls mean the step waits for three toasts.
        failing("dealer_list.php", "product_list.php", "factory.php") { start<OrderAddActivity>() }
        // A fresh add screen with working lists, where only the final submit fails.
        start<OrderAddActivity>().run {
            waitFor { v<Spinner>(R.id.dealerSpinner).adapter != null && productNameArray.isNotEmpty() }
            v<Spinner>(R.id.dealerSpinner).setSelection(1)
            click(R.id.addProduct)
            productDialog(1, "10", "300")
            click(R.id.tvNext)
            v<EditText>(R.id.edtDeliveryLocation).setText("Site 9")
            failing("marketing_order_v2.php") { apply { click(R.id.tvOrderSubmit) } }
        }
        // Neither failed submit created an order; the user still has only the one made above.
        assertEquals(listOf(order), server.orders.filter { it.userId == user })
    }

    @Test
    fun orderDetailsShowTheHeaderStatusProductsAndHideGstWhenNone() {
        // 10×300 + 2×99.5 = 3000 + 199 = 3199, with GST off.
        val order = order("1:10:300", "3:2:99.5", gst = "0")
        val intent = opened<OrderDetailsActivity>(order.id).putExtra("status", "")
        // The status is set on the server before each screen starts, so each screen shows the
        // status it loaded: codes 1 to 4 read Pending, Approve, Disapprove, Dispatched.
        val screens = (1..4).map { code ->
            order.status = code
            start<OrderDetailsActivity>(intent).also { waitFor { it.v<RecyclerView>(R.id.productList).adapter != null } }
        }
        assertEquals(listOf("Pending", "Approve", "Disapprove", "Dispatched"), screens.flatMap { it.texts(R.id.tvCurrentStatus) })
        // The last screen (status 4) is used for the header fields.
        val screen = screens[3]
        assertEquals(listOf("05 March 2024", "#" + order.orderNo, "Ramesh", "Site 4", "Urgent", "₹ 3199"),
            screen.texts(R.id.tvDate, R.id.tvOrderNo, R.id.tvDealer, R.id.tvDeliveryLocation, R.id.tvRemarks, R.id.tvTotalAmount))
        // Row 1 is product 3, shown as PPC, with its rate printed to two decimals.
        assertEquals(listOf("PPC", "2", "99.50"), screen.v<RecyclerView>(R.id.productList).row(1).texts(R.id.tvProductName, R.id.tvNoOfBags, R.id.tvRate))
        // is_gst 0 hides the GST section.
        assertEquals(View.GONE, screen.v<View>(R.id.gstLayout).visibility)
    }
}
