/*
 * Edits or deletes one inquiry record. onCreate fills the form from the launching intent's extras,
 * switches the shared add-inquiry layout into update mode, and wires three buttons. Submit checks
 * the three required fields, then sends the user ids stored in MyPref, the inquiry id and the
 * field texts through Api.updateInquiry. Delete asks for confirmation, then sends the same ids
 * through Api.deleteInquiry. Both calls show the MyPref progress dialog before enqueueing and
 * dismiss it in each callback, and a response with status 1 closes the screen.
 */
package com.belnotro.marketing.activity

import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.utils.MyPref
import androidx.appcompat.app.AppCompatActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class InquiryEditActivity : AppCompatActivity() {

    /**
     * Supplies the progress dialog and the stored USER_ID and UID sent with every request; it is
     * assigned in onCreate before any listener can run.
     */
    lateinit var myPref: MyPref
    /**
     * Inquiry id sent with both update and delete; it stays empty only until onCreate reads the
     * intent.
     */
    var id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inquiry_add)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        if (intent != null) {
            // Calling toString on the nullable extra means a missing "id" becomes the text "null",
            // not an empty string.
            id = intent.getStringExtra("id").toString()
            val fullName = intent.getStringExtra("fullName")
            val phoneNo = intent.getStringExtra("phoneNo")
            val location = intent.getStringExtra("location")
            val remark = intent.getStringExtra("remark")

            // The layout is shared with the add screen, so these lines prefill the form, then
            // relabel the title and submit button and reveal the delete action.
            findViewById<EditText>(R.id.edtFullName).setText(Editable.Factory.getInstance().newEditable(fullName))
            findViewById<EditText>(R.id.edtPhoneNumber).setText(Editable.Factory.getInstance().newEditable(phoneNo))
            findViewById<EditText>(R.id.edtLocation).setText(Editable.Factory.getInstance().newEditable(location))
            findViewById<EditText>(R.id.edtRemarks).setText(Editable.Factory.getInstance().newEditable(remark))
            findViewById<TextView>(R.id.tvInquiryDelete).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.inquiryToolbarTitle).setText(getString(R.string.update_inquiry))
            findViewById<TextView>(R.id.tvInquirySubmit).setText(getString(R.string.update))
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<TextView>(R.id.tvInquirySubmit).setOnClickListener {
            // Field texts are read at click time, so the checks see what the user typed, not the
            // prefilled values.
            val fullName = findViewById<EditText>(R.id.edtFullName).text
            val location = findViewById<EditText>(R.id.edtLocation).text
            val phoneNumber = findViewById<EditText>(R.id.edtPhoneNumber).text

            // The else-if chain marks only the first empty field, in the order name, location,
            // phone; remarks are optional. Text is not trimmed, so a single space counts as
            // filled.
            if (fullName.isEmpty()) {
                findViewById<EditText>(R.id.edtFullName).setError("Full Name is Required")
            } else if (location.isEmpty()) {
                findViewById<EditText>(R.id.edtLocation).setError("Location is Require")
            } else if (phoneNumber.isEmpty()) {
                findViewById<EditText>(R.id.edtPhoneNumber).setError("Phone Number is Require")
            }

            // All three fields are tested again because the chain above only sets errors and does
            // not leave the click handler.
            if (fullName.isNotEmpty() && location.isNotEmpty() && phoneNumber.isNotEmpty()) {

                // Shown before the call and dismissed at the start of each callback, so it stays
                // up until the request succeeds or fails.
                myPref.myProgressDialogShow()
                // Arguments go in the order user id, UID, inquiry id, name, location, phone,
                // remarks, with each field read again and turned into a String.
                ApiClient.getClient()!!.create(Api::class.java).updateInquiry(
                    myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString(), id,
                    findViewById<EditText>(
                        R.id.edtFullName
                    ).text.toString(),
                    findViewById<EditText>(
                        R.id.edtLocation
                    ).text.toString(),
                    findViewById<EditText>(
                        R.id.edtPhoneNumber
                    ).text.toString(),
                    findViewById<EditText>(
                        R.id.edtRemarks
                    ).text.toString()
                )
                    .enqueue(object : Callback<InsertModel> {
                        override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                            myPref.myProgressDialogDismiss()
                            // Retrofit gives a null body for non-2xx responses, which goes to
                            // onFailure.
                            val body = response.body() ?: return onFailure(call, HttpException(response))

                            Log.d("RES_inquiry", body.toString())
                            // Status 1 shows the server message and finishes. Any other status
                            // shows the message and keeps the form open for another try. Prefixing
                            // "" turns a null message into the text "null".
                            if (body.status == 1) {
                                Toast.makeText(applicationContext, "" + body.message, Toast.LENGTH_LONG).show()
                                finish()
                            } else {
                                Toast.makeText(applicationContext, "" + body.message, Toast.LENGTH_LONG).show()
                            }
                        }

                        // Network errors and, through the null-body path above, non-2xx replies
                        // both end here with one generic message.
                        override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                            myPref.myProgressDialogDismiss()
                            Log.d("RES_inquiry_error", t.toString())
                            Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                        }
                    })
            }
        }
        // Only the positive button of the confirmation dialog sends a request; the negative button
        // just closes the dialog.
        findViewById<TextView>(R.id.tvInquiryDelete).setOnClickListener {
            MaterialAlertDialogBuilder(this@InquiryEditActivity, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, which ->
                    dialog.dismiss()
                    myPref.myProgressDialogShow()
                    // Sends only the user id, UID and inquiry id; the form contents play no part
                    // in deletion.
                    ApiClient.getClient()!!.create(Api::class.java)
                        .deleteInquiry(
                            myPref.getPref(myPref.USER_ID).toString(),
                            myPref.getPref(myPref.UID).toString(),
                            id
                        )
                        .enqueue(object : Callback<InsertModel> {
                            override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                                myPref.myProgressDialogDismiss()
                                // As with update, a non-2xx response has a null body, which goes
                                // to onFailure.
                                val body = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_leave", body.toString())
                                // Same outcome rule as update: status 1 closes the screen, and
                                // anything else leaves it open with the server message.
                                if (body.status == 1) {
                                    Toast.makeText(applicationContext, "" + body.message, Toast.LENGTH_LONG).show()
                                    finish()
                                } else {
                                    Toast.makeText(applicationContext, "" + body.message, Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                                myPref.myProgressDialogDismiss()
                                Log.d("RES_leave_error", t.toString())
                                // Unlike the update path, the toast shows the throwable's own
                                // text, such as the HttpException built for a non-2xx reply.
                                Toast.makeText(applicationContext, "" + t, Toast.LENGTH_LONG).show()

                            }
                        })
                }
                .show()
        }
    }
}
