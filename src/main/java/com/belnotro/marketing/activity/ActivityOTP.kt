/*
 * Verifies a one-time code sent to a mobile number, which arrives as the "mobile" intent extra.
 * Six single-character boxes collect the code, and the joined text goes to the otpVerify endpoint
 * through Retrofit. Text watchers on the boxes move focus forward on entry and back on deletion,
 * and they spread a multi-character entry across the later boxes. Both network calls show the
 * MyPref progress dialog before enqueueing and dismiss it in each callback, and a missing response
 * body is routed into onFailure. A status of 1 from verification stores the user's ids and number
 * in MyPref and replaces the whole task with MainActivity.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.belnotro.marketing.MainActivity
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Login
import com.belnotro.marketing.utils.MyPref

import kotlinx.android.synthetic.main.activity_otp.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ActivityOTP : AppCompatActivity() {
    //VARIABLE DECLARATION
    lateinit var mobile:String
    lateinit var myPref:MyPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        supportActionBar!!.hide()
        // Created before initFun and before any network call, because both API methods show and
        // dismiss its progress dialog.
        myPref= MyPref(this)

        // ====== INITIALIZATION ======
        initFun()

        mobile = intent.getStringExtra("mobile").toString()
        tvMobile.text = "+91 " + mobile

        relVerify.setOnClickListener {
            // The code is the six boxes joined in order, and an empty box adds nothing, so "12"
            // followed by four empty boxes yields "12".
            val code:String = editTextone.text.toString()+
                    editTexttwo.text.toString()+
                    editTextthree.text.toString()+
                    editTextfour.text.toString()+
                    editTextfive.text.toString()+
                    editTextsix.text.toString()
            // Only emptiness is checked, so a code shorter than six characters is still sent to
            // the server.
            if(code.isNotEmpty()){
                apiCall(code)
            }else{
                Toast.makeText(this, "Enter OTP", Toast.LENGTH_SHORT).show()
            }
        }

        tvResend.setOnClickListener {
            resendOTP()
        }

        tvPrivacyPolicy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(ApiClient.PRIVACY_POLICY_URL)
            startActivity(intent)
        }
    }
    // ====== RESEND OTP API ======
    private fun resendOTP(){
        myPref.myProgressDialogShow()
        // Asks the server to send a new code to the same number; the reply's message is shown
        // whatever its status, and nothing else on screen changes.
        val apiCall = ApiClient.getClient()!!
            .create(Api::class.java).resendOTP(mobile)
        apiCall.enqueue(object : Callback<Login> {
            override fun onFailure(call: Call<Login>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES", t.toString())
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()

            }
            override fun onResponse(call: Call<Login>, response: Response<Login>) {
                myPref.myProgressDialogDismiss()
                // Retrofit leaves the body null for a non-2xx reply, so such a reply runs
                // onFailure (dismiss, log, generic toast), and the return ends onResponse there.
                val dataItem: Login = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_Login",dataItem.toString())

                if (dataItem.status == 1) {
                    Toast.makeText(applicationContext, "" + dataItem.message, Toast.LENGTH_LONG).show()
                } else{
                    Toast.makeText(applicationContext, "" + dataItem.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }
    // ====== INITIALIZATION ======
    private fun initFun() {
        // The version label is a fixed string, not read from the package.
        tvVersion.text = "V." + "6.0"

        // ======SET OTP LISTENER
        editTextone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                Log.d("Edittext_before",s.toString())
            }
            // Character i of box one's text goes to box i+1, so pasting "123456" puts "2" through
            // "6" into boxes two to six. Each of those setText calls runs that box's own watcher,
            // which moves focus onward.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("Edittext_ontext",s.toString())
                if (s!!.length >= 2)
                    editTexttwo!!.setText(s[1].toString())
                if (s.length >= 3)
                    editTextthree!!.setText(s[2].toString())
                if (s.length >= 4)
                    editTextfour!!.setText(s[3].toString())
                if (s.length >= 5)
                    editTextfive!!.setText(s[4].toString())
                if (s.length >= 6)
                    editTextsix!!.setText(s[5].toString())
            }
            // A longer entry is cut back to its first character. That setText re-enters this
            // watcher with one character, which sends focus to box two, so the recursion stops
            // after one level; typing "2" after "1" gives "12", box two gets "2" and box one keeps
            // "1".
            override fun afterTextChanged(s: Editable?) {
                if (editTextone!!.length()==1)
                    editTexttwo!!.requestFocus()
                else if (editTextone!!.length()==0)
                    editTextone!!.requestFocus()
                else
                    editTextone!!.setText(s.toString()[0].toString())
                Log.d("Edittext_s",s.toString())
            }
        })
        editTexttwo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            // Box two reads its text with the same offsets as box one, so a six-character paste
            // here fills boxes three to six from characters 3 to 6 and leaves box one unchanged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 3)
                    editTextthree!!.setText(s[2].toString())
                if (s.length >= 4)
                    editTextfour!!.setText(s[3].toString())
                if (s.length >= 5)
                    editTextfive!!.setText(s[4].toString())
                if (s.length >= 6)
                    editTextsix!!.setText(s[5].toString())
            }
            // Keeping index 1 means that typing into a filled box, such as "4" after "7" giving
            // "74", leaves the new "4"; an emptied box sends focus back to box one.
            override fun afterTextChanged(s: Editable?) {
                if (editTexttwo!!.length()==1)
                    editTextthree!!.requestFocus()
                else if (editTexttwo!!.length()==0)
                    editTextone!!.requestFocus()
                else editTexttwo!!.setText(s.toString()[1].toString())
            }
        })
        editTextthree.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 4)
                    editTextfour!!.setText(s[3].toString())
                if (s.length >= 5)
                    editTextfive!!.setText(s[4].toString())
                if (s.length >= 6)
                    editTextsix!!.setText(s[5].toString())
            }
            override fun afterTextChanged(s: Editable?) {
                // A pasted code leaves this box its own (third) character; a second digit typed
                // into the filled box is shorter than that, so its last character is kept.
                if (editTextthree!!.length()==1)
                    editTextfour!!.requestFocus()
                else if (editTextthree!!.length()==0)
                    editTexttwo!!.requestFocus()
                else editTextthree!!.setText(s!![minOf(2, s.length - 1)].toString())
            }
        })
        editTextfour.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 5)
                    editTextfive!!.setText(s[4].toString())
                if (s.length >= 6)
                    editTextsix!!.setText(s[5].toString())
            }
            // Same rule as box three with index 3: a six-character paste keeps the fourth
            // character, while "58" typed into a filled box gives minOf(3, 1) = 1 and keeps "8".
            override fun afterTextChanged(s: Editable?) {
                if (editTextfour!!.length()==1)
                    editTextfive!!.requestFocus()
                else if (editTextfour!!.length()==0)
                    editTextthree!!.requestFocus()
                else editTextfour!!.setText(s!![minOf(3, s.length - 1)].toString())
            }
        })
        editTextfive.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            // Box five forwards only the sixth character, because box six is the only box after
            // it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 6)
                    editTextsix!!.setText(s[5].toString())
            }
            override fun afterTextChanged(s: Editable?) {
                if (editTextfive!!.length()==1)
                    editTextsix!!.requestFocus()
                else if (editTextfive!!.length()==0)
                    // Deleting the digit here sends focus back to box four, so repeated deletes
                    // walk backward through the boxes.
                    editTextfour!!.requestFocus()
                else editTextfive!!.setText(s!![minOf(4, s.length - 1)].toString())
            }
        })
        editTextsix.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            // Box six has no later box, so a six-character entry is cut down here to its own sixth
            // character instead of being passed on.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 6)
                    editTextsix!!.setText(s[5].toString())
            }
            override fun afterTextChanged(s: Editable?) {
                // Filling the last box leaves focus where it is, because there is no next box.
                if (editTextsix!!.length()==1)
                    editTextsix!!.requestFocus()
                else if (editTextsix!!.length()==0)
                    // Text longer than one character keeps index 5, or the last character when
                    // shorter, so "93" keeps "3".
                    editTextfive!!.requestFocus()
                else editTextsix!!.setText(s!![minOf(5, s.length - 1)].toString())
            }
        })
    }
    // ====== OTP API ======
    private fun apiCall(code:String){
        // Sends the number and the joined code to otpVerify. On any status other than 1, the
        // server's message is shown and the boxes keep their text.
        Log.d("OTP_mobile",mobile)
        myPref.myProgressDialogShow()
        val apiCall = ApiClient.getClient()!!
            .create(Api::class.java).otpVerify(mobile,code)
        apiCall.enqueue(object : Callback<Login> {
            override fun onFailure(call: Call<Login>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Log.d("RES", t.toString())
                // Shows the throwable's own text, so a reply without a body appears as the
                // HttpException's description, which includes the HTTP status code.
                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()

            }

            override fun onResponse(call: Call<Login>, response: Response<Login>) {
                myPref.myProgressDialogDismiss()
                val dataItem: Login = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OTP",dataItem.toString())
                if (dataItem.status == 1) {
                    Toast.makeText(applicationContext, "" + dataItem.message, Toast.LENGTH_LONG).show()
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so
                    // Back from MainActivity does not return to this screen or earlier ones.
                    intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // The ids come from the verify reply and the number from the intent extra, and
                    // all three are written before MainActivity is started.
                    myPref.setPref(myPref.USER_ID,dataItem.id)
                    myPref.setPref(myPref.UID,dataItem.uid)
                    myPref.setPref(myPref.MOBILE, mobile)
                    startActivity(intent)
                    finish()
                } else{
                    Toast.makeText(applicationContext, "" + dataItem.message, Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
