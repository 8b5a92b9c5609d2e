/*
 * Drives the login screen: a stored session sends the user straight to MainActivity, otherwise a
 * non-empty mobile number goes to the server through the Retrofit Api login call. The asynchronous
 * callback hides the progress dialog on every outcome, then either opens ActivityOTP with the
 * number as the "mobile" extra or shows the server message as a toast. The screen also subscribes
 * the device to the "android" messaging topic and wires the register and privacy policy links.
 * MyPref supplies both the session flag and the progress dialog, so myPref must be assigned before
 * apiCall runs.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.belnotro.marketing.MainActivity
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Login
import com.belnotro.marketing.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityLogin : AppCompatActivity() {
    lateinit var myPref : MyPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar!!.hide()
        //session check, skip login when already authenticated
        myPref = MyPref(this)
        if (myPref.isLogin) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        //Firebase push notification topic
        var TAG = "subscribeToTopic"
        // The subscription result is only logged, so a failed subscription does not stop login.
        Firebase.messaging.subscribeToTopic("android")
            .addOnCompleteListener { task ->
                var msg = "Subscribe Success"
                if (!task.isSuccessful) {
                    msg = "Subscribe Fail"
                }
                Log.d(TAG, msg)
            }
        //end Firebase
        //version name
        findViewById<TextView>(R.id.tvVersion).text = "V." + "6.0"
        findViewById<TextView>(R.id.tvRegisterNow).setOnClickListener {
            val intent = Intent(this, ActivityRegister::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            // Hands the policy address to whichever app handles ACTION_VIEW.
            val uris = Intent(Intent.ACTION_VIEW)
            uris.data = Uri.parse(ApiClient.PRIVACY_POLICY_URL)
            startActivity(uris)
        }
        findViewById<RelativeLayout>(R.id.relLogin).setOnClickListener {
            // An empty field shows an inline error on the EditText and sends no request.
            if (findViewById<EditText>(R.id.edtMobile).text.isEmpty()) {
              findViewById<EditText>(R.id.edtMobile).error = "Phone Number is Require"
            } else if (findViewById<EditText>(R.id.edtMobile).text.isNotEmpty()) {
                apiCall()
            }
        }
    }

    private fun apiCall() {
        myPref.myProgressDialogShow()
        // The number is sent exactly as typed, with no trimming or format check.
        ApiClient.getClient()!!.create(Api::class.java)
            .getLogin(findViewById<EditText>(R.id.edtMobile).text.toString())
            .enqueue(object : Callback<Login> {
                override fun onResponse(call: Call<Login>, response: Response<Login>) {
                    // Dismissed first so the dialog closes on every response, including error
                    // responses with no body.
                    myPref.myProgressDialogDismiss()
                    val resLogin = response.body()
                    // error responses carry no body
                    if (resLogin == null) {
                        Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                        return
                    }
                    Log.d("RES_Login", resLogin.toString())
                    // Status 1 moves on to OTP entry, and any other status keeps the user here
                    // with the server's message.
                    if (resLogin.status == 1) {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" rather than throwing.
                        Toast.makeText(applicationContext, "" + resLogin.message, Toast.LENGTH_LONG).show()
                        val intent = Intent(applicationContext, ActivityOTP::class.java)
                        // The number is read from the field again when the response arrives, so
                        // ActivityOTP receives any edit made while the request was pending.
                        intent.putExtra("mobile",findViewById<EditText>(R.id.edtMobile).text.toString())
                        startActivity(intent)
                    } else {
                        Toast.makeText(applicationContext, "" + resLogin.message, Toast.LENGTH_LONG).show()
                    }
                }
                // Network errors and bodies that cannot be converted arrive here instead of in
                // onResponse.
                override fun onFailure(call: Call<Login>, t: Throwable) {
                    myPref.myProgressDialogDismiss()
                    Log.d("RES", t.toString())
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }

            })

    }
}
