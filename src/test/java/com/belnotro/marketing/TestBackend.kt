package com.belnotro.marketing

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.belnotro.marketing.backend.BackendServer
import com.belnotro.marketing.others.LocationUpdatesService
import com.belnotro.marketing.utils.MyPref
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The backend stand-in, started once for the whole run on a free port of 127.0.0.1, and the
 * setting that points ApiClient at it. Every test class touches it (see BackendTest) before the
 * app builds its Retrofit client.
 */
object TestBackend {
    /** Calls (such as "district.php") answered with HTTP 500 and no body, as a failing backend does. */
    private val failingCalls: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val server = object : BackendServer("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response {
            if (session.uri.substringAfterLast('/') !in failingCalls) return super.serve(session)
            // The body is read all the same, or it would stay on the kept-alive connection.
            session.parseBody(HashMap())
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Server error")
        }
    }
    private val otps = HashMap<String, String>()
    private var phones = 9000000000L + (System.nanoTime() % 100000) * 1000

    init {
        Logger.getLogger("backend").addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                Regex("OTP for (\\d+): (\\d{6})").find(record.message)?.let { otps[it.groupValues[1]] = it.groupValues[2] }
            }
            override fun flush() {}
            override fun close() {}
        })
        server.start()
        System.setProperty("marketing.api.url", "http://127.0.0.1:${server.listeningPort}/erp/api_v2/")
        // Retrofit delivers its callbacks on Android's main thread only when it finds Android's VM.
        System.setProperty("java.vm.name", "Dalvik")
        // Robolectric's own spinner selection reports no selected view; Android's lays the row out.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    /** Hands the app's LocationUpdatesService to bindService, as Android would. */
    fun bindLocationService(): LocationUpdatesService {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(LocationUpdatesService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LocationUpdatesService::class.java), service.onBind(Intent())
        )
        return service
    }

    /** Runs the block while the server fails the given calls. */
    fun <T> failing(vararg calls: String, block: () -> T): T {
        failingCalls.addAll(calls)
        try {
            return block()
        } finally {
            failingCalls.removeAll(calls.toSet())
        }
    }

    fun lastOtp(phone: String): String? = otps[phone]

    fun newPhone(): String = (phones++).toString()

    /** Runs the main looper until the condition holds: Retrofit answers on it. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun post(call: String, vararg fields: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(System.getProperty("marketing.api.url") + call).post(body).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    /** Registers a new user through the server and stores the session as the OTP screen does. */
    fun signIn(name: String = "Field User", districts: String = "1,2"): String {
        val phone = newPhone()
        post("register_marketing.php", "name" to name, "phone_no" to phone, "email" to "u$phone@example.com", "district_id" to districts)
        post("login_marketing.php", "phone_no" to phone)
        val login = post("marketing_varify.php", "phone_no" to phone, "otp" to otps[phone]!!)
        val myPref = MyPref(RuntimeEnvironment.getApplication())
        myPref.setPref(myPref.USER_ID, login.getString("id"))
        myPref.setPref(myPref.UID, login.getString("uid"))
        myPref.setPref(myPref.MOBILE, phone)
        return phone
    }
}

/** Runs the action and returns the text of the toast it shows, once the main looper has shown one. */
fun toastAfter(action: () -> Unit): String {
    ShadowToast.reset()
    action()
    TestBackend.waitFor { ShadowToast.shownToastCount() > 0 }
    return ShadowToast.getTextOfLatestToast()
}

/** Base of the tests that run the app against the backend stand-in. */
abstract class BackendTest {
    @org.junit.Before
    fun startBackend() {
        TestBackend.server
    }
}
