/*
 * Lets the user pick a leave start date and end date, type a reason, and send them to the
 * leave-add endpoint. Each date picker stores the chosen day in fromDate or toDate as yyyy-MM-dd
 * and shows it on screen as dd-MM-yyyy. The apply button checks that both dates are set, shows the
 * progress dialog and enqueues the request with AddLeaveCallback. That callback dismisses the
 * dialog through myPref and finishes this activity on success.
 */
package com.belnotro.marketing.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.utils.MyPref
import java.util.Calendar

class LeaveAddActivity : AppCompatActivity() {
    /**
     * Set early in onCreate. AddLeaveCallback reads it to dismiss the progress dialog, so it must
     * be set before any request is sent.
     */
    lateinit var myPref: MyPref
    /**
     * Empty until a date is picked; the apply handler treats an empty value as not chosen.
     */
    var fromDate = ""
    var toDate = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.leave_add)
        supportActionBar!!.hide()
        myPref = MyPref(this@LeaveAddActivity)

        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val tvLeaveApply = findViewById<TextView>(R.id.tvLeaveApply)
        tvLeaveApply.setOnClickListener {
            if (fromDate.isEmpty()) {
                Toast.makeText(applicationContext, "Please Select From Date", Toast.LENGTH_SHORT).show()
            } else if (toDate.isEmpty()) {
                Toast.makeText(applicationContext, "Please Select To Date", Toast.LENGTH_SHORT).show()
            } else if (fromDate.isNotEmpty() && toDate.isNotEmpty()) {
                myPref.myProgressDialogShow()
                val api: Api = ApiClient.getClient()!!.create(Api::class.java)
                // User id and UID come from stored preferences. The reason is read from the field
                // when the button is clicked and may be empty.
                val call = api.addLeave(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString(), fromDate, toDate, findViewById<EditText>(R.id.tvReason).text.toString())
                call.enqueue(AddLeaveCallback(this))
            }
        }
        val fromDateLayout = findViewById<RelativeLayout>(R.id.fromDateLayout)
        fromDateLayout.setOnClickListener { dateDialog(0) }

        val toDateLayout = findViewById<RelativeLayout>(R.id.toDateLayout)
        toDateLayout.setOnClickListener { dateDialog(1) }
    }

    /**
     * status 0 fills the from-date and 1 fills the to-date; any other value changes nothing. The
     * picker always opens on today's date.
     */
    private fun dateDialog(status: Int) {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val datePickerDialog = DatePickerDialog(this@LeaveAddActivity, R.style.DialogTheme, { _, selectedYear, monthOfYear, dayOfMonth ->
            var dayOfMon = ""
            dayOfMon = if (dayOfMonth < 10) {
                "0$dayOfMonth"
            } else {
                dayOfMonth.toString() + ""
            }
            var monthOfY = ""
            // The picker's month is zero-based, so it is shifted by one and padded: March arrives
            // as 2 and becomes "03".
            monthOfY = if (monthOfYear + 1 < 10) {
                "0" + (monthOfYear + 1)
            } else {
                (monthOfYear + 1).toString() + ""
            }
            if (status == 0) {
                fromDate = "$selectedYear-$monthOfY-$dayOfMon"
                findViewById<TextView>(R.id.tvFromDate).text = "$dayOfMon-$monthOfY-$selectedYear"
            } else if (status == 1) {
                toDate = "$selectedYear-$monthOfY-$dayOfMon"
                findViewById<TextView>(R.id.tvToDate).text = "$dayOfMon-$monthOfY-$selectedYear"
            }
        }, year, month, day)
        datePickerDialog.show()
    }
}
