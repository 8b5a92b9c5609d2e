// Stand-in for the company's PHP backend, NOT the real server. The real one can't be had, so this
// small replacement answers every call of api/Api.kt from an in-memory store, for local runs and
// tests. Nothing here claims to match the real server beyond the reply keys the app reads.
package com.belnotro.marketing.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.*

/** A seeded lookup entry (district, factory, product, expense type); Gson writes it as {id,name}. */
class Named(val id: String, val name: String)

/** districtId is comma-separated ("5,12"); target is bags a month, set by the back office; image names an upload ("" none). */
class User(
    val id: String, val uid: String, var name: String, val phone: String, var email: String, var districtId: String,
    val userCode: String, var target: Int, var image: String = "", @Volatile var active: Boolean = true
)

/** One check-in; end stays null while the user is checked in. */
class WorkSession(val userId: String, val start: LocalDateTime, var end: LocalDateTime? = null)
class LocationPoint(val userId: String, val latitude: Double, val longitude: Double, val time: LocalDateTime)
class ManualDistance(val userId: String, val date: LocalDate, var value: String)
class Expense(val id: String, val userId: String, var amount: String, var date: LocalDate, var typeId: String, var remark: String)
class Dealer(
    val id: String, val userId: String, val dealerCode: String, val typeId: String, val name: String,
    val firmName: String, val gstNo: String, val phone: String, val center: String, val districtId: String,
    val securityDeposit: String, val date: String, val paymentType: String, val remark: String,
    /** Name of the stored upload, "" for none. */
    val document: String
)
class OrderRow(val id: String, var productId: String, var bags: Int, var rate: BigDecimal)
class Order(
    val id: String, val userId: String, val orderNo: String, var dealerId: String, var location: String,
    var date: LocalDate, var remark: String, var isGst: String, var exFactory: String, val rows: MutableList<OrderRow>
) {
    /** 1 Pending, 2 Approved, 3 Disapproved, 4 Dispatched: anything past 1 is the back office's doing. */
    @Volatile var status: Int = 1
    var factoryId: String = ""
    var driverName: String = ""
    var driverNumber: String = ""
    var truckNo: String = ""
    val total: BigDecimal get() = rows.fold(BigDecimal.ZERO) { sum, row -> sum + row.rate * BigDecimal(row.bags) }
}
class Inquiry(val id: String, val userId: String, var fullName: String, var location: String, var phone: String, var remark: String, val created: LocalDate)
class LeaveRequest(val id: String, val userId: String, var from: LocalDate, var to: LocalDate, var reason: String, @Volatile var status: String = "New")
class GalleryItem(val id: String, val userId: String, var text: String, var image: String)
class StoredFile(val name: String, val contentType: String, val bytes: ByteArray)

open class BackendServer(hostname: String, port: Int) : NanoHTTPD(hostname, port) {
    private val log = Logger.getLogger("backend")
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val lock = Any()
    private val counters = HashMap<String, Int>()
    /** Pending OTP per phone number (the SMS itself is the log line). */
    private val otps = HashMap<String, String>()

    // Seeded lookups, as the back office would have them.
    val districts = listOf(
        Named("1", "Ahmedabad"), Named("2", "Surat"), Named("3", "Vadodara"), Named("4", "Rajkot"),
        Named("5", "Bhavnagar"), Named("6", "Jamnagar"), Named("7", "Kutch"), Named("8", "Mehsana")
    )
    val factories = listOf(Named("1", "North Plant"), Named("2", "South Plant"), Named("3", "Coastal Plant"))
    val products = listOf(Named("1", "OPC 53 Grade"), Named("2", "OPC 43 Grade"), Named("3", "PPC"), Named("4", "PSC"))
    val expenseTypes = listOf(Named("1", "Travel"), Named("2", "Food"), Named("3", "Hotel"), Named("4", "Fuel"), Named("5", "Other"))

    // The store. Lists are safe to read from other threads; the server changes them under its lock.
    val users: MutableList<User> = CopyOnWriteArrayList()
    val sessions: MutableList<WorkSession> = CopyOnWriteArrayList()
    val locations: MutableList<LocationPoint> = CopyOnWriteArrayList()
    val manualDistances: MutableList<ManualDistance> = CopyOnWriteArrayList()
    val expenses: MutableList<Expense> = CopyOnWriteArrayList()
    val dealers: MutableList<Dealer> = CopyOnWriteArrayList()
    val orders: MutableList<Order> = CopyOnWriteArrayList()
    val inquiries: MutableList<Inquiry> = CopyOnWriteArrayList()
    val leaves: MutableList<LeaveRequest> = CopyOnWriteArrayList()
    val gallery: MutableList<GalleryItem> = CopyOnWriteArrayList()
    val uploads: MutableMap<String, StoredFile> = ConcurrentHashMap()

    private class Upload(val fileName: String, val bytes: ByteArray)
    private class Req(val params: Map<String, String>, val files: Map<String, Upload>, val host: String) {
        fun p(key: String): String = params[key]?.trim() ?: ""
        /** A file part with content; an empty part (no filename, no body) is no file. */
        fun file(key: String): Upload? = files[key]?.takeIf { it.bytes.isNotEmpty() }
    }
    private class Refusal(message: String) : Exception(message)
    private fun refuse(message: String): Nothing = throw Refusal(message)
    private fun ok(message: String) = mapOf("status" to 1, "message" to message)
    private fun fail(message: String) = mapOf("status" to 0, "message" to message)

    private val routes: Map<String, (Req) -> Any> = mapOf(
        "register_marketing.php" to ::register,
        "login_marketing.php" to { r -> sendOtp(r, "OTP sent to your mobile") },
        "marketing_resend_otp.php" to { r -> sendOtp(r, "OTP sent again to your mobile") },
        "marketing_varify.php" to ::verify,
        "district.php" to { _ -> districts },
        "factory.php" to { _ -> factories },
        "product_list.php" to { r -> listFor(r) { products } },
        "marketing_type_list.php" to { r -> listFor(r) { expenseTypes } },
        "home_marketing_v2.php" to ::home,
        "user_checkin.php" to ::checkInOut,
        "user_location.php" to ::location,
        "marketing_distance_list.php" to ::distanceList,
        "add_distance.php" to ::addDistance,
        "marketing_add_expence.php" to { r -> saveExpense(r, false) },
        "marketing_edit_expence.php" to { r -> saveExpense(r, true) },
        "marketing_delete_expence.php" to ::deleteExpense,
        "marketing_expence_list.php" to ::expenseList,
        "add_dealer.php" to ::addDealer,
        "dealer_list.php" to ::dealerList,
        "marketing_order_v2.php" to { r -> saveOrder(r, false) },
        "marketing_order_edit.php" to { r -> saveOrder(r, true) },
        "marketing_order_list.php" to ::orderList,
        "marketing_order_detail.php" to ::orderDetail,
        "marketing_product_delete.php" to ::deleteOrderRow,
        "marketing_order_delete.php" to ::deleteOrder,
        "marketing_inquiry.php" to { r -> saveInquiry(r, false) },
        "marketing_inquiry_edit.php" to { r -> saveInquiry(r, true) },
        "marketing_inquiry_delete.php" to ::deleteInquiry,
        "marketing_inquiry_list.php" to ::inquiryList,
        "marketing_leave.php" to { r -> saveLeave(r, false) },
        "marketing_leave_edit.php" to { r -> saveLeave(r, true) },
        "marketing_leave_delete.php" to ::deleteLeave,
        "marketing_leave_list.php" to ::leaveList,
        "add_gallery.php" to { r -> saveGallery(r, false) },
        "edit_gallery.php" to { r -> saveGallery(r, true) },
        "delete_gallery.php" to ::deleteGallery,
        "gallery_list.php" to ::galleryList,
        "marketing_edit_profile.php" to ::editProfile
    )

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri ?: "/"
        return try {
            if (session.method == Method.GET && uri.startsWith("/uploads/")) return serveUpload(uri.removePrefix("/uploads/"))
            val name = uri.trimEnd('/').substringAfterLast('/')
            val route = routes[name] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
            if (session.method != Method.POST) {
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "POST only")
            }
            val req = readRequest(session)
            val reply = synchronized(lock) {
                try { route(req) } catch (e: Refusal) { fail(e.message ?: "Refused") }
            }
            log.fine { "POST $name" }
            newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(reply))
        } catch (e: ResponseException) {
            newFixedLengthResponse(e.status, MIME_PLAINTEXT, e.message)
        } catch (e: Exception) {
            log.log(Level.WARNING, "Failed on $uri", e)
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Server error")
        }
    }

    /**
     * Form fields and multipart parts. NanoHTTPD keeps every multipart part that has a Content-Type
     * in a temp file: one without a filename is a text value (Retrofit's @Part RequestBody), one with
     * a filename (maybe empty) is a file. Temp files go away after the request, so read them now.
     */
    private fun readRequest(session: IHTTPSession): Req {
        val tmpFiles = HashMap<String, String>()
        session.parseBody(tmpFiles)
        val params = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        for ((key, values) in session.parameters) {
            val first = values.firstOrNull()
            val tmp = tmpFiles[key]
            if (tmp == null) {
                if (first != null) params[key] = first
            } else {
                // NanoHTTPD gives an empty path, and writes no file, for an empty part.
                val bytes = if (tmp.isEmpty()) ByteArray(0) else File(tmp).readBytes()
                if (first == null) params[key] = String(bytes, Charsets.UTF_8) else files[key] = Upload(first, bytes)
            }
        }
        val host = session.headers["host"]?.takeIf { it.isNotBlank() } ?: "$hostname:$listeningPort"
        return Req(params, files, host)
    }

    private fun serveUpload(name: String): Response {
        val file = uploads[name] ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        return newFixedLengthResponse(Response.Status.OK, file.contentType, ByteArrayInputStream(file.bytes), file.bytes.size.toLong())
    }

    private fun store(upload: Upload): String {
        val safe = upload.fileName.substringAfterLast('/').substringAfterLast('\\')
            .replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
        val name = "${next("upload")}_$safe"
        val type = when (safe.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "pdf" -> "application/pdf"
            else -> "application/octet-stream"
        }
        uploads[name] = StoredFile(name, type, upload.bytes)
        return name
    }

    private fun url(r: Req, upload: String) = if (upload.isEmpty()) "" else "http://${r.host}/uploads/$upload"

    private fun next(table: String): Int {
        val n = (counters[table] ?: 0) + 1
        counters[table] = n
        return n
    }

    private fun token(): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /** The user named by user_id and uid, or a refusal. */
    private fun me(r: Req): User {
        val user = users.firstOrNull { it.id == r.p("user_id") && it.uid == r.p("uid") } ?: refuse("Unknown user, please log in again")
        if (!user.active) refuse("Your account is inactive")
        return user
    }

    /** List calls answer an empty array for an unknown or inactive user. */
    private fun listFor(r: Req, block: (User) -> List<Any>): List<Any> {
        val user = users.firstOrNull { it.id == r.p("user_id") && it.uid == r.p("uid") && it.active } ?: return emptyList()
        return block(user)
    }

    private fun required(r: Req, key: String, label: String): String = r.p(key).ifEmpty { refuse("$label is required") }

    private fun parseDate(text: String): LocalDate? =
        try { LocalDate.parse(text.trim(), REQUEST_DATE) } catch (e: Exception) { null }

    private fun date(r: Req, key: String, label: String): LocalDate =
        parseDate(required(r, key, label)) ?: refuse("$label must be a date like 2023-03-05")

    /** "5, 12" -> "5,12"; every id must be a seeded district. */
    private fun districtIds(text: String): String {
        val ids = text.split(",").map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (ids.isEmpty()) refuse("Please select a district")
        if (ids.any { id -> districts.none { it.id == id } }) refuse("Unknown district")
        return ids.joinToString(",")
    }

    private fun money(value: BigDecimal): String =
        if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) value.setScale(0, RoundingMode.HALF_UP).toPlainString()
        else value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun flag(text: String) = if (text.trim() == "1" || text.trim().equals("true", true)) "1" else "0"

    // ---- account ----

    private fun register(r: Req): Any {
        val name = required(r, "name", "Name")
        val phone = required(r, "phone_no", "Phone number")
        val email = required(r, "email", "Email")
        val districtId = districtIds(r.p("district_id"))
        if (users.any { it.phone == phone }) refuse("This phone number is already registered")
        val n = next("user")
        users += User(n.toString(), token(), name, phone, email, districtId, "MK%04d".format(n), DEFAULT_TARGET)
        return ok("Registration successful, please log in")
    }

    private fun sendOtp(r: Req, message: String): Any {
        val phone = required(r, "phone_no", "Phone number")
        val user = users.firstOrNull { it.phone == phone } ?: refuse("This phone number is not registered")
        if (!user.active) refuse("Your account is inactive")
        val code = "%06d".format(random.nextInt(1_000_000))
        otps[phone] = code
        log.info("OTP for $phone: $code")
        return ok(message)
    }

    private fun verify(r: Req): Any {
        val phone = required(r, "phone_no", "Phone number")
        val user = users.firstOrNull { it.phone == phone } ?: refuse("This phone number is not registered")
        val code = otps[phone]
        if (code == null || r.p("otp") != code) refuse("Invalid OTP")
        otps.remove(phone)
        if (!user.active) refuse("Your account is inactive")
        return mapOf("status" to 1, "message" to "OTP verified", "id" to user.id, "uid" to user.uid)
    }

    private fun home(r: Req): Any {
        val user = users.firstOrNull { it.id == r.p("user_id") && it.uid == r.p("uid") }
            ?: return homeReply("", "", "", "", "", "", "0", "0", "0", "0")
        val last = sessions.lastOrNull { it.userId == user.id }
        val checkinTime = last?.start?.format(TIME) ?: ""
        val duration = last?.let { hours(Duration.between(it.start, it.end ?: now())) } ?: ""
        val month = YearMonth.now()
        val bags = orders.filter { it.userId == user.id && YearMonth.from(it.date) == month }.sumOf { o -> o.rows.sumOf { it.bags } }
        return homeReply(
            user.name, user.userCode, user.districtId, url(r, user.image), checkinTime, duration, user.target.toString(),
            bags.toString(), if (last != null && last.end == null) "1" else "0", if (user.active) "1" else "0"
        )
    }

    private fun homeReply(vararg v: String): Any = linkedMapOf(
        "name" to v[0], "user_code" to v[1], "district_id" to v[2], "image" to v[3], "checkin_time" to v[4],
        "duration" to v[5], "target" to v[6], "completed_target" to v[7], "user_checkin" to v[8], "is_active" to v[9]
    )

    private fun hours(d: Duration): String {
        val minutes = maxOf(0L, d.toMinutes())
        return "%02d:%02d hrs".format(minutes / 60, minutes % 60)
    }

    private fun editProfile(r: Req): Any {
        val user = me(r)
        val name = required(r, "name", "Name")
        val districtId = districtIds(r.p("district_id"))
        val image = r.file("image")
        user.name = name
        user.districtId = districtId
        if (image != null) {
            uploads.remove(user.image)
            user.image = store(image)
        }
        return ok("Profile updated successfully")
    }

    // ---- attendance and distance ----

    private fun checkInOut(r: Req): Any {
        val user = me(r)
        val open = sessions.lastOrNull { it.userId == user.id && it.end == null }
        return when (r.p("type")) {
            "1" -> {
                if (open != null) refuse("You are already checked in")
                sessions += WorkSession(user.id, now())
                ok("Checked in successfully")
            }
            "0" -> {
                if (open == null) refuse("You are not checked in")
                open.end = now()
                ok("Checked out successfully")
            }
            else -> refuse("Type must be 1 (check in) or 0 (check out)")
        }
    }

    private fun location(r: Req): Any {
        val user = me(r)
        val lat = r.p("u_langitutde").toDoubleOrNull()
        val lon = r.p("u_longitutde").toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) refuse("A valid latitude and longitude are required")
        locations += LocationPoint(user.id, lat, lon, now())
        return ok("Location saved")
    }

    private fun distanceList(r: Req): Any = listFor(r) { user ->
        val byDay = locations.filter { it.userId == user.id }.groupBy { it.time.toLocalDate() }
        val manual = manualDistances.filter { it.userId == user.id }.associateBy { it.date }
        (byDay.keys + manual.keys).sortedDescending().map { day ->
            val points = byDay[day].orEmpty().sortedBy { it.time }
            val km = String.format(Locale.US, "%.2f", points.zipWithNext { a, b -> haversineKm(a, b) }.sum())
            val manualValue = manual[day]?.value ?: ""
            linkedMapOf(
                "date" to day.format(LIST_DATE), "distance_value" to km, "distance" to "$km KM",
                "manual_distance_value" to manualValue, "manual_distance" to if (manualValue.isEmpty()) "" else "$manualValue KM"
            )
        }
    }

    private fun haversineKm(a: LocationPoint, b: LocationPoint): Double {
        val lat1 = Math.toRadians(a.latitude)
        val lat2 = Math.toRadians(b.latitude)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS_KM * asin(min(1.0, sqrt(h)))
    }

    private fun addDistance(r: Req): Any {
        val user = me(r)
        val value = required(r, "distance", "Distance").toBigDecimalOrNull()?.takeIf { it.signum() >= 0 }
            ?: refuse("Distance must be a number")
        val day = date(r, "date", "Date")
        val text = value.stripTrailingZeros().toPlainString()
        val existing = manualDistances.firstOrNull { it.userId == user.id && it.date == day }
        if (existing != null) existing.value = text else manualDistances += ManualDistance(user.id, day, text)
        return ok("Distance updated")
    }

    // ---- expenses ----

    private fun saveExpense(r: Req, edit: Boolean): Any {
        val user = me(r)
        val existing = if (edit) expenses.firstOrNull { it.id == r.p("expense_id") && it.userId == user.id } ?: refuse("Unknown expense") else null
        val amount = required(r, "amount", "Amount")
        if (amount.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } == null) refuse("Amount must be a number above 0")
        val day = date(r, "e_date", "Date")
        val type = expenseTypes.firstOrNull { it.id == r.p("type_id") } ?: refuse("Please select an expense type")
        if (existing == null) {
            expenses += Expense(next("expense").toString(), user.id, amount, day, type.id, r.p("remark"))
            return ok("Expense added successfully")
        }
        existing.amount = amount
        existing.date = day
        existing.typeId = type.id
        existing.remark = r.p("remark")
        return ok("Expense updated successfully")
    }

    private fun deleteExpense(r: Req): Any {
        val user = me(r)
        val expense = expenses.firstOrNull { it.id == r.p("expense_id") && it.userId == user.id } ?: refuse("Unknown expense")
        expenses.remove(expense)
        return ok("Expense deleted successfully")
    }

    private fun expenseList(r: Req): Any = listFor(r) { user ->
        expenses.filter { it.userId == user.id }
            .sortedWith(compareByDescending<Expense> { it.date }.thenByDescending { it.id.toInt() })
            .map {
                linkedMapOf(
                    "amount" to it.amount, "e_date" to it.date.format(LIST_DATE), "id" to it.id,
                    "name" to (expenseTypes.firstOrNull { t -> t.id == it.typeId }?.name ?: ""), "remark" to it.remark, "type_id" to it.typeId
                )
            }
    }

    // ---- dealers ----

    private fun addDealer(r: Req): Any {
        val user = me(r)
        val name = required(r, "d_name", "Name")
        val firm = required(r, "firm_name", "Firm name")
        val phone = required(r, "phone_no", "Phone number")
        val district = r.p("district_id")
        if (district.isNotEmpty() && district != "0" && districts.none { it.id == district }) refuse("Unknown district")
        val document = r.file("document")?.let { store(it) } ?: ""
        val n = next("dealer")
        dealers += Dealer(
            n.toString(), user.id, "D%04d".format(n), r.p("type_id"), name, firm, r.p("gst_no"), phone, r.p("center"),
            district, r.p("security_deposit"), r.p("d_date"), r.p("payment_type"), r.p("remark"), document
        )
        return ok("Dealer added successfully")
    }

    private fun dealerList(r: Req): Any = listFor(r) { user ->
        dealers.filter { it.userId == user.id }.map { linkedMapOf("id" to it.id, "name" to it.name, "dealer_code" to it.dealerCode, "center" to it.center) }
    }

    // ---- orders ----

    private class RowIn {
        var id: String? = null
        var product_id: String? = null
        var no_of_bags: String? = null
        var rate: String? = null
    }
    private class ProductsIn {
        var product: List<RowIn>? = null
    }

    /** The product field's JSON as rows; on edit, rows with a saved id keep it, id "0" rows are new. */
    private fun parseRows(text: String, order: Order?): List<OrderRow> {
        val input = try { gson.fromJson(text, ProductsIn::class.java) } catch (e: JsonParseException) { refuse("The product list is not readable") }
        val rows = input?.product.orEmpty().filterNotNull()
        if (rows.isEmpty()) refuse("Please add at least one product")
        val checked = rows.map { row ->
            val product = products.firstOrNull { it.id == row.product_id?.trim() } ?: refuse("Unknown product")
            val bags = row.no_of_bags?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: refuse("Number of bags must be a whole number above 0")
            val rate = row.rate?.trim()?.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 } ?: refuse("Rate must be a number")
            val id = row.id?.trim().orEmpty().takeIf { order != null && it.isNotEmpty() && it != "0" }
            if (id != null && order!!.rows.none { it.id == id }) refuse("Unknown product row $id")
            Triple(id, product.id, bags to rate)
        }
        val savedIds = checked.mapNotNull { it.first }
        if (savedIds.size != savedIds.toSet().size) refuse("A product row is listed twice")
        return checked.map { (id, productId, amounts) -> OrderRow(id ?: next("order_row").toString(), productId, amounts.first, amounts.second) }
    }

    private fun userOrder(r: Req, user: User): Order =
        orders.firstOrNull { it.id == r.p("order_id") && it.userId == user.id } ?: refuse("Unknown order")

    private fun pending(order: Order) {
        if (order.status != 1) refuse("Only a pending order can be changed")
    }

    private fun saveOrder(r: Req, edit: Boolean): Any {
        val user = me(r)
        val order = if (edit) userOrder(r, user).also { pending(it) } else null
        val dealer = dealers.firstOrNull { it.id == r.p("dealer_id") && it.userId == user.id } ?: refuse("Please select a dealer")
        val day = if (r.p("order_date").isEmpty()) LocalDate.now() else date(r, "order_date", "Order date")
        val rows = parseRows(r.params["product"] ?: "", order)
        if (order == null) {
            val n = next("order")
            orders += Order(n.toString(), user.id, "ORD%04d".format(n), dealer.id, r.p("delivery_location"), day, r.p("remark"),
                flag(r.p("is_gst")), flag(r.p("ex_factory")), CopyOnWriteArrayList(rows))
            return ok("Order placed successfully")
        }
        order.dealerId = dealer.id
        order.location = r.p("delivery_location")
        order.date = day
        order.remark = r.p("remark")
        order.isGst = flag(r.p("is_gst"))
        order.exFactory = flag(r.p("ex_factory"))
        order.rows.clear()
        order.rows.addAll(rows)
        return ok("Order updated successfully")
    }

    private fun orderList(r: Req): Any = listFor(r) { user ->
        val search = r.p("search").lowercase()
        orders.filter { it.userId == user.id }
            .sortedWith(compareByDescending<Order> { it.date }.thenByDescending { it.id.toInt() })
            .mapNotNull { order ->
                val dealer = dealers.firstOrNull { it.id == order.dealerId }
                val fields = listOf(order.orderNo, dealer?.name ?: "", dealer?.firmName ?: "")
                if (search.isNotEmpty() && fields.none { it.lowercase().contains(search) }) return@mapNotNull null
                linkedMapOf(
                    "id" to order.id, "name" to (dealer?.name ?: ""), "firm_name" to (dealer?.firmName ?: ""),
                    "order_date" to order.date.format(LIST_DATE), "order_no" to order.orderNo,
                    "status" to (STATUS_NAMES[order.status] ?: ""), "total_amount" to money(order.total)
                )
            }
    }

    private fun orderDetail(r: Req): Any = listFor(r) { user ->
        val order = orders.firstOrNull { it.id == r.p("order_id") && it.userId == user.id } ?: return@listFor emptyList()
        listOf(
            linkedMapOf(
                "dealer_id" to order.dealerId, "ex_factory" to order.exFactory, "id" to order.id, "is_gst" to order.isGst,
                "location" to order.location, "order_date" to order.date.format(LIST_DATE), "order_no" to order.orderNo,
                "order_status" to order.status.toString(), "factory_id" to order.factoryId,
                "Product" to order.rows.map { row ->
                    linkedMapOf(
                        "id" to row.id, "is_updated" to 1, "product_id" to row.productId, "quantity" to row.bags.toString(),
                        "rate" to money(row.rate), "product_name" to (products.firstOrNull { it.id == row.productId }?.name ?: "")
                    )
                },
                "remark" to order.remark, "driver_name" to order.driverName, "driver_number" to order.driverNumber,
                "truck_no" to order.truckNo, "factory_name" to (factories.firstOrNull { it.id == order.factoryId }?.name ?: ""),
                "dealer_name" to (dealers.firstOrNull { it.id == order.dealerId }?.name ?: ""), "total_amount" to money(order.total)
            )
        )
    }

    private fun deleteOrderRow(r: Req): Any {
        val user = me(r)
        val id = r.p("od_id")
        val order = orders.firstOrNull { o -> o.userId == user.id && o.rows.any { it.id == id } } ?: refuse("Unknown product row")
        pending(order)
        order.rows.removeAll { it.id == id }
        return ok("Product removed from the order")
    }

    private fun deleteOrder(r: Req): Any {
        val user = me(r)
        val order = userOrder(r, user)
        pending(order)
        orders.remove(order)
        return ok("Order deleted successfully")
    }

    // ---- inquiries ----

    private fun saveInquiry(r: Req, edit: Boolean): Any {
        val user = me(r)
        val existing = if (edit) inquiries.firstOrNull { it.id == r.p("inquiry_id") && it.userId == user.id } ?: refuse("Unknown inquiry") else null
        val name = required(r, "full_name", "Full name")
        val location = required(r, "location", "Location")
        val phone = required(r, "phone_no", "Phone number")
        if (existing == null) {
            inquiries += Inquiry(next("inquiry").toString(), user.id, name, location, phone, r.p("remark"), LocalDate.now())
            return ok("Inquiry added successfully")
        }
        existing.fullName = name
        existing.location = location
        existing.phone = phone
        existing.remark = r.p("remark")
        return ok("Inquiry updated successfully")
    }

    private fun deleteInquiry(r: Req): Any {
        val user = me(r)
        val inquiry = inquiries.firstOrNull { it.id == r.p("inquiry_id") && it.userId == user.id } ?: refuse("Unknown inquiry")
        inquiries.remove(inquiry)
        return ok("Inquiry deleted successfully")
    }

    private fun inquiryList(r: Req): Any = listFor(r) { user ->
        inquiries.filter { it.userId == user.id }.sortedByDescending { it.id.toInt() }.map {
            linkedMapOf(
                "id" to it.id, "full_name" to it.fullName, "location" to it.location, "phone_no" to it.phone,
                "remark" to it.remark, "created_date" to it.created.format(LIST_DATE)
            )
        }
    }

    // ---- leave ----

    private fun saveLeave(r: Req, edit: Boolean): Any {
        val user = me(r)
        val existing = if (edit) leaves.firstOrNull { it.id == r.p("leave_id") && it.userId == user.id } ?: refuse("Unknown leave") else null
        if (existing != null && existing.status != "New") refuse("Only a new leave can be changed")
        val from = date(r, "from_date", "From date")
        val to = date(r, "to_date", "To date")
        if (to.isBefore(from)) refuse("To date cannot be before from date")
        if (existing == null) {
            leaves += LeaveRequest(next("leave").toString(), user.id, from, to, r.p("reason"))
            return ok("Leave applied successfully")
        }
        existing.from = from
        existing.to = to
        existing.reason = r.p("reason")
        return ok("Leave updated successfully")
    }

    private fun deleteLeave(r: Req): Any {
        val user = me(r)
        val leave = leaves.firstOrNull { it.id == r.p("leave_id") && it.userId == user.id } ?: refuse("Unknown leave")
        if (leave.status != "New") refuse("Only a new leave can be deleted")
        leaves.remove(leave)
        return ok("Leave deleted successfully")
    }

    private fun leaveList(r: Req): Any = listFor(r) { user ->
        leaves.filter { it.userId == user.id }.sortedByDescending { it.id.toInt() }.map {
            linkedMapOf(
                "id" to it.id, "from_date" to it.from.format(LIST_DATE), "to_date" to it.to.format(LIST_DATE),
                "reason" to it.reason, "status" to it.status
            )
        }
    }

    // ---- gallery ----

    private fun saveGallery(r: Req, edit: Boolean): Any {
        val user = me(r)
        val existing = if (edit) gallery.firstOrNull { it.id == r.p("gallery_id") && it.userId == user.id } ?: refuse("Unknown gallery item") else null
        val text = required(r, "text", "Name")
        val image = r.file("gallery")
        if (existing == null) {
            if (image == null) refuse("Please select an image")
            gallery += GalleryItem(next("gallery").toString(), user.id, text, store(image))
            return ok("Image added successfully")
        }
        existing.text = text
        if (image != null) {
            uploads.remove(existing.image)
            existing.image = store(image)
        }
        return ok("Gallery updated successfully")
    }

    private fun deleteGallery(r: Req): Any {
        val user = me(r)
        val item = gallery.firstOrNull { it.id == r.p("gallery_id") && it.userId == user.id } ?: refuse("Unknown gallery item")
        gallery.remove(item)
        uploads.remove(item.image)
        return ok("Image deleted successfully")
    }

    private fun galleryList(r: Req): Any = listFor(r) { user ->
        gallery.filter { it.userId == user.id }.sortedByDescending { it.id.toInt() }
            .map { linkedMapOf("id" to it.id, "text" to it.text, "image" to url(r, it.image)) }
    }

    companion object {
        const val DEFAULT_TARGET = 1000
        const val EARTH_RADIUS_KM = 6371.0
        val STATUS_NAMES = mapOf(1 to "Pending", 2 to "Approved", 3 to "Disapproved", 4 to "Dispatched")
        private val REQUEST_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT)
        private val LIST_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH)
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)
        private fun now(): LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = BackendServer("127.0.0.1", port)
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Backend stand-in (not the real server) at http://127.0.0.1:${server.listeningPort}/")
    Thread.currentThread().join()
}
