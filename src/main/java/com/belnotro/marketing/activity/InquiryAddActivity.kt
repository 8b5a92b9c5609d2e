/*
 * Collects an inquiry (full name, location, phone number and optional remarks) and submits it to
 * the server. Pressing submit first checks the three required fields in order. It then sends them,
 * with the user id and uid from MyPref, through Api.addInquiry while a progress dialog is shown.
 * The callback closes the screen when the server reports status 1; otherwise it shows the server's
 * message and keeps the form for another try.
 */
package com.belnotro.marketing.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class InquiryAddActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inquiry_add)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<TextView>(R.id.tvInquirySubmit).setOnClickListener(View.OnClickListener {
            // Checks stop at the first empty field, so each press sets at most one error. Text
            // made only of spaces counts as filled.
            if (findViewById<EditText>(R.id.edtFullName).text.isEmpty()) {
                findViewById<EditText>(R.id.edtFullName).error = "Full Name is Required"
                return@OnClickListener
            } else if (findViewById<EditText>(R.id.edtLocation).text.isEmpty()) {
                findViewById<EditText>(R.id.edtLocation).error = "Location is Require"
                return@OnClickListener
            } else if (findViewById<EditText>(R.id.edtPhoneNumber).text.isEmpty()) {
                findViewById<EditText>(R.id.edtPhoneNumber).error = "Phone Number is Require"
                return@OnClickListener
            }
            if (findViewById<EditText>(R.id.edtFullName).text.isNotEmpty()) {
                if (findViewById<EditText>(R.id.edtLocation).text.isNotEmpty()) {
                    if (findViewById<EditText>(R.id.edtPhoneNumber).text.isNotEmpty()) {
                        myPref.myProgressDialogShow()
                        // Remarks are not validated and are sent as typed, even when empty.
                        ApiClient.getClient()!!.create(Api::class.java).addInquiry(
                            myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString(), findViewById<EditText>(R.id.edtFullName).text.toString(),
                            findViewById<EditText>(R.id.edtLocation).text.toString(),
                            findViewById<EditText>(R.id.edtPhoneNumber).text.toString(),
                            findViewById<EditText>(R.id.edtRemarks).text.toString()
                        ).enqueue(object : Callback<InsertModel> {
                            override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                                myPref.myProgressDialogDismiss()
                                // A missing body, as on an HTTP error status, goes to onFailure,
                                // so the generic failure toast is shown.
                                val commonResponse = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_inquiry", commonResponse.toString())
                                // Status 1 is the only value treated as success, and finish closes
                                // this screen.
                                if (commonResponse.status == 1) {
                                    // Prefixing "" turns a null message into the text "null"
                                    // instead of failing.
                                    Toast.makeText(applicationContext, "" + commonResponse.message, Toast.LENGTH_LONG).show()
                                    finish()
                                } else {
                                    Toast.makeText(applicationContext, "" + commonResponse.message, Toast.LENGTH_LONG).show()
                                }
                            }

                            // Network errors and bodiless replies both end here. The exception is
                            // only logged under RES_inquiry_error, and the user sees the fixed
                            // text.
                            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                                myPref.myProgressDialogDismiss()
                                Log.d("RES_inquiry_error", t.toString())
                                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                            }
                        })
                    }
                }
            }
        })
    }
}
