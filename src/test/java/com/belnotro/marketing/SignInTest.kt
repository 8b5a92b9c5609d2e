package com.belnotro.marketing

import android.widget.EditText
import android.widget.RelativeLayout
import com.belnotro.marketing.activity.ActivityLogin
import com.belnotro.marketing.activity.ActivityOTP
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest : BackendTest() {

    @Test
    fun registeredNumberGetsAnOtpAndOpensTheOtpScreen() {
        val phone = TestBackend.newPhone()
        TestBackend.post("register_marketing.php", "name" to "A", "phone_no" to phone, "email" to "a@b.co", "district_id" to "1")
        val activity = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edtMobile).setText(phone)
        activity.findViewById<RelativeLayout>(R.id.relLogin).performClick()
        TestBackend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityOTP::class.java.name, next.component!!.className)
        assertEquals(phone, next.getStringExtra("mobile"))
        println("TOAST " + ShadowToast.getTextOfLatestToast() + " thread ok")
    }
}
