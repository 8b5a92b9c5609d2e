/*
 * Exercises login, registration and OTP verification under Robolectric against TestBackend. Each
 * test builds the screen it needs and drives its views. It then waits until a next activity is
 * started or a toast appears, and checks the screen, the server's users or the saved preferences.
 * Phones come from TestBackend.newPhone, and register posts straight to the server so a test can
 * start from an existing account. Posting login_marketing.php issues the OTP that lastOtp later
 * returns.
 */
package com.belnotro.marketing

import android.content.Intent
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belnotro.marketing.activity.ActivityLogin
import com.belnotro.marketing.activity.ActivityOTP
import com.belnotro.marketing.activity.ActivityRegister
import com.belnotro.marketing.others.MultiSelectSpinner
import com.belnotro.marketing.utils.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest : BackendTest() {

    /**
     * Registers the phone on the server with district 1, skipping the register screen, so login
     * and OTP tests start from a known account.
     */
    private fun register(phone: String) =
        TestBackend.post("register_marketing.php", "name" to "A", "phone_no" to phone, "email" to "a@b.co", "district_id" to "1")

    @Test
    fun registeredNumberGetsAnOtpAndOpensTheOtpScreen() {
        val phone = TestBackend.newPhone()
        register(phone)
        val activity = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edtMobile).setText(phone)
        activity.findViewById<RelativeLayout>(R.id.relLogin).performClick()
        // The login call completes asynchronously; peeking leaves the started intent in place for
        // nextStartedActivity to take.
        TestBackend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityOTP::class.java.name, next.component!!.className)
        assertEquals(phone, next.getStringExtra("mobile"))
        assertEquals("OTP sent to your mobile", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginRefusesAnEmptyOrUnknownNumber() {
        val activity = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        val mobile = activity.findViewById<EditText>(R.id.edtMobile)
        activity.findViewById<RelativeLayout>(R.id.relLogin).performClick()
        // An empty number is refused on the field itself, and no toast is shown.
        assertEquals("Phone Number is Require", mobile.error)
        assertNull(ShadowToast.getLatestToast())

        mobile.setText(TestBackend.newPhone())
        // A fresh number was never registered, so the server refuses it and no OTP screen opens.
        val message = toastAfter { activity.findViewById<RelativeLayout>(R.id.relLogin).performClick() }
        assertTrue(message, message.contains("not registered"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Opens the multi-select spinner's dialog and clicks each given position in its list, so
     * positions index the loaded districts.
     */
    private fun pickDistricts(spinner: MultiSelectSpinner, vararg positions: Int) {
        spinner.performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        positions.forEach { list.performItemClick(null, it, it.toLong()) }
    }

    @Test
    fun registerJoinsThePickedDistrictsAndReturnsToLogin() {
        val activity = Robolectric.buildActivity(ActivityRegister::class.java).setup().get()
        val spinner = activity.findViewById<MultiSelectSpinner>(R.id.districtSpinner)
        // The spinner can only be used once the district list has loaded.
        TestBackend.waitFor { activity.districtIDArray.isNotEmpty() }
        pickDistricts(spinner, 0, 2)
        val phone = TestBackend.newPhone()
        activity.findViewById<EditText>(R.id.edtName).setText("Ravi Shah")
        activity.findViewById<EditText>(R.id.edtMobile).setText(phone)
        activity.findViewById<EditText>(R.id.edtEmail).setText("ravi@example.com")
        activity.findViewById<RelativeLayout>(R.id.relRegister).performClick()
        TestBackend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        // A successful register opens the login screen and finishes itself.
        assertEquals(ActivityLogin::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        val user = TestBackend.server.users.single { it.phone == phone }
        assertEquals("Ravi Shah", user.name)
        // The picked districts 0 and 2 are sent as their ids joined by a comma, with no spaces.
        assertEquals("${TestBackend.server.districts[0].id},${TestBackend.server.districts[2].id}", user.districtId)
    }

    @Test
    fun registerChecksRunInOrderAndReportOnlyTheFirstFailure() {
        val activity = Robolectric.buildActivity(ActivityRegister::class.java).setup().get()
        TestBackend.waitFor { activity.districtIDArray.isNotEmpty() }
        val name = activity.findViewById<EditText>(R.id.edtName)
        val mobile = activity.findViewById<EditText>(R.id.edtMobile)
        val email = activity.findViewById<EditText>(R.id.edtEmail)
        val submit = activity.findViewById<RelativeLayout>(R.id.relRegister)

        // Each submit reports only the first failing check, in the order name, phone, email
        // presence, district, then email format.
        submit.performClick()
        assertEquals("Full Name is Required", name.error)
        assertNull(mobile.error)
        name.setText("Ravi")
        submit.performClick()
        assertEquals("Phone Number is Require", mobile.error)
        assertNull(email.error)
        val phone = TestBackend.newPhone()
        mobile.setText(phone)
        submit.performClick()
        assertEquals("Email is Require", email.error)
        // The district is asked for before the e-mail's form is checked.
        email.setText("not-an-email")
        // Cleared by hand so that the null check below shows this submit set no new error.
        email.error = null
        submit.performClick()
        assertEquals("Please Select District", ShadowToast.getTextOfLatestToast())
        assertNull(email.error)
        pickDistricts(activity.findViewById(R.id.districtSpinner), 1)
        submit.performClick()
        assertEquals("Enter Valid Email Id", email.error)

        // A phone that is registered already is refused by the server, and the form stays.
        register(phone)
        email.setText("ravi@example.com")
        val message = toastAfter { submit.performClick() }
        assertTrue(message, message.contains("already"))
        assertFalse(activity.isFinishing)
    }

    private fun otpScreen(phone: String) = Robolectric.buildActivity(
        ActivityOTP::class.java, Intent(RuntimeEnvironment.getApplication(), ActivityOTP::class.java).putExtra("mobile", phone)
    ).setup().get()

    @Test
    fun pastedOtpIsSpreadOverTheBoxesAndVerifySavesTheSession() {
        val phone = TestBackend.newPhone()
        register(phone)
        // This post makes the server issue an OTP for the phone, which lastOtp reads back.
        TestBackend.post("login_marketing.php", "phone_no" to phone)
        val activity = otpScreen(phone)
        // The number is shown with the +91 prefix.
        assertEquals("+91 $phone", activity.findViewById<TextView>(R.id.tvMobile).text.toString())
        val code = TestBackend.lastOtp(phone)!!
        // The whole code goes into the first box, and the screen spreads one digit into each of
        // the six boxes.
        activity.findViewById<EditText>(R.id.editTextone).setText(code)
        val boxes = listOf(R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour, R.id.editTextfive, R.id.editTextsix)
        assertEquals(code.map { it.toString() }, boxes.map { activity.findViewById<EditText>(it).text.toString() })

        activity.findViewById<RelativeLayout>(R.id.relVerify).performClick()
        TestBackend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // NEW_TASK with CLEAR_TASK leaves MainActivity as the only screen, so back cannot return
        // to the OTP screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        val user = TestBackend.server.users.single { it.phone == phone }
        val myPref = MyPref(activity)
        // Verification saves the server's user id and uid and the phone in the preferences.
        assertEquals(user.id, myPref.getPref(myPref.USER_ID))
        assertEquals(user.uid, myPref.getPref(myPref.UID))
        assertEquals(phone, myPref.getPref(myPref.MOBILE))
    }

    @Test
    fun otpBoxesMoveFocusAndWrongEmptyOrResentCodesAreHandled() {
        val phone = TestBackend.newPhone()
        register(phone)
        TestBackend.post("login_marketing.php", "phone_no" to phone)
        val activity = otpScreen(phone)
        val one = activity.findViewById<EditText>(R.id.editTextone)
        val two = activity.findViewById<EditText>(R.id.editTexttwo)
        val verify = activity.findViewById<RelativeLayout>(R.id.relVerify)

        // Verifying with empty boxes is refused with a toast.
        verify.performClick()
        assertEquals("Enter OTP", ShadowToast.getTextOfLatestToast())
        // A digit moves focus to the next box, and clearing a box moves it back.
        one.setText("4")
        assertTrue(two.hasFocus())
        two.setText("")
        assertTrue(one.hasFocus())
        // A second digit typed into a filled box replaces its digit.
        for (box in listOf(R.id.editTextthree, R.id.editTextsix).map { activity.findViewById<EditText>(it) }) {
            box.setText("5")
            box.append("7")
            assertEquals("7", box.text.toString())
        }

        val first = TestBackend.lastOtp(phone)!!
        // Resend makes the server issue a new code that differs from the first.
        val resent = toastAfter { activity.findViewById<TextView>(R.id.tvResend).performClick() }
        assertTrue(resent, resent.startsWith("OTP sent"))
        assertNotEquals(first, TestBackend.lastOtp(phone))

        // After the resend the old code is refused, and nothing is saved, so isLogin stays false.
        one.setText(first)
        val message = toastAfter { verify.performClick() }
        assertTrue(message, message.contains("Invalid"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(MyPref(activity).isLogin)
    }

    @Test
    fun aFailingServerGetsAMessageAndTheScreenStays() {
        val failed = "Failed to load data"
        TestBackend.failing("district.php") {
            // The toast comes from the district load during setup.
            assertEquals(failed, toastAfter { Robolectric.buildActivity(ActivityRegister::class.java).setup() })
        }
        val register = Robolectric.buildActivity(ActivityRegister::class.java).setup().get()
        TestBackend.waitFor { register.districtIDArray.isNotEmpty() }
        pickDistricts(register.findViewById(R.id.districtSpinner), 0)
        register.findViewById<EditText>(R.id.edtName).setText("Ravi")
        register.findViewById<EditText>(R.id.edtMobile).setText(TestBackend.newPhone())
        register.findViewById<EditText>(R.id.edtEmail).setText("ravi@example.com")
        TestBackend.failing("register_marketing.php") {
            assertEquals(failed, toastAfter { register.findViewById<RelativeLayout>(R.id.relRegister).performClick() })
        }
        assertFalse(register.isFinishing)

        // An unregistered phone is enough because the verify call fails anyway.
        val otp = otpScreen(TestBackend.newPhone())
        otp.findViewById<EditText>(R.id.editTextone).setText("123456")
        TestBackend.failing("marketing_varify.php", "marketing_resend_otp.php") {
            val message = toastAfter { otp.findViewById<RelativeLayout>(R.id.relVerify).performClick() }
            // Verify's failure message carries the HTTP status, while resend shows the general
            // message.
            assertTrue(message, message.contains("HTTP 500"))
            assertEquals(failed, toastAfter { otp.findViewById<TextView>(R.id.tvResend).performClick() })
        }
        // Neither failure opens the home screen or saves a login.
        assertNull(shadowOf(otp).nextStartedActivity)
        assertFalse(MyPref(otp).isLogin)
    }
}
