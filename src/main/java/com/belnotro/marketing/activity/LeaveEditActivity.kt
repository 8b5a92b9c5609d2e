/*
 * Edits or deletes an existing leave, reusing the leave_add layout with its title and button
 * relabelled. onCreate reads the leave's id, dates and reason from the launching intent.
 * dateFormat turns each date from "day MonthName year" into yyyy-MM-dd and fills the on-screen
 * fields. Update sends the id with the current dates and reason through UpdateLeaveCallback;
 * delete asks for confirmation, then sends the id through DeleteLeaveCallback. Both callbacks
 * finish this activity when the server returns status 1.
 */
package com.belnotro.marketing.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.utils.MyPref
import java.time.Month
import java.util.Calendar
import java.util.Locale

class LeaveEditActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    var fromDate = ""
    var toDate = ""
    /**
     * The leave id from the intent; both update and delete send it to identify the record.
     */
    var id = ""
    var reason = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.leave_add)
        supportActionBar!!.hide()
        myPref = MyPref(this@LeaveEditActivity)

        val imgBack = findViewById<ImageView>(R.id.imgBack)
        imgBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        if (intent != null) {
            findViewById<TextView>(R.id.leaveToolbarTitle).setText(R.string.update_leave)
            findViewById<TextView>(R.id.tvLeaveApply).setText(R.string.update)
            // getStringExtra returns null for a missing key, and Kotlin's toString on a nullable
            // value turns that into the text "null".
            id = intent.getStringExtra("id").toString()
            fromDate = intent.getStringExtra("fromDate").toString()
            toDate = intent.getStringExtra("toDate").toString()
            reason = intent.getStringExtra("reason").toString()
            // Must run after setContentView, because dateFormat also writes the display text into
            // tvFromDate and tvToDate.
            fromDate = dateFormat(fromDate, "from")
            toDate = dateFormat(toDate, "to")
            // The reason is pre-filled here, but the request later reads the field's current text,
            // so any edits are what gets sent.
            findViewById<EditText>(R.id.tvReason).text = Editable.Factory.getInstance().newEditable(reason)
        }

        findViewById<TextView>(R.id.tvLeaveApply).setOnClickListener {
            if (fromDate.isEmpty()) {
                Toast.makeText(applicationContext, "Please Select From Date", Toast.LENGTH_SHORT).show()
            } else if (toDate.isEmpty()) {
                Toast.makeText(applicationContext, "Please Select To Date", Toast.LENGTH_SHORT).show()
            } else if (fromDate.isNotEmpty() && toDate.isNotEmpty()) {
                myPref.myProgressDialogShow()
                val api: Api = ApiClient.getClient()!!.create(Api::class.java)
                // Dates go out as yyyy-MM-dd, whether they came from the intent through dateFormat
                // or from a new pick.
                val call = api.updateLeave(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString(), id, fromDate, toDate, findViewById<EditText>(R.id.tvReason).text.toString())
                call.enqueue(UpdateLeaveCallback(this))
            }
        }
        val fromDateLayout = findViewById<RelativeLayout>(R.id.fromDateLayout)
        fromDateLayout.setOnClickListener { dateDialog(0) }

        val toDateLayout = findViewById<RelativeLayout>(R.id.toDateLayout)
        toDateLayout.setOnClickListener { dateDialog(1) }

        findViewById<TextView>(R.id.tvLeaveDelete).setOnClickListener {
            val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
            // Nothing is sent until the user presses the positive button; the negative button only
            // closes the dialog.
            builder.setTitle(applicationContext.getString(R.string.DeleteMsg)).setNegativeButton(applicationContext.getString(R.string.no)) { dialog, _ ->
                dialog.dismiss()
            }.setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, _ ->
                dialog.dismiss()
                myPref.myProgressDialogShow()
                val api: Api = ApiClient.getClient()!!.create(Api::class.java)
                // Only the id is needed for deletion; the picked dates and reason are not sent.
                val call = api.deleteLeave(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString(), id)
                call.enqueue(DeleteLeaveCallback(this))
            }.show()
        }
    }

    /**
     * status 0 sets the from-date and 1 sets the to-date. The picker opens on today, not on the
     * loaded date.
     */
    private fun dateDialog(status: Int) {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val datePickerDialog = DatePickerDialog(this@LeaveEditActivity, R.style.DialogTheme, { _, selectedYear, monthOfYear, dayOfMonth ->
            var dayOfMon = ""
            dayOfMon = if (dayOfMonth < 10) {
                "0$dayOfMonth"
            } else {
                dayOfMonth.toString() + ""
            }
            var monthOfY = ""
            // monthOfYear is zero-based, so 11 becomes "12" and 0 becomes "01".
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

    // Turns "day MonthName year" into yyyy-MM-dd and shows dd-MM-yyyy in the matching field
    private fun dateFormat(date: String, type: String): String {
        var outputDate = ""
        // Expects day, month name and year separated by single spaces; fewer than three parts
        // throws IndexOutOfBoundsException.
        val splitDate = date.split(" ")
        // The day text is used as given, so a one-digit day is not padded here.
        val dayOfMon = splitDate[0]
        // Month.valueOf needs the full English month name. Uppercasing with Locale.ROOT keeps this
        // independent of the device locale, and an abbreviation or unknown name throws
        // IllegalArgumentException. For example, "March" becomes MARCH, value 3, padded to "03".
        val month = Month.valueOf(splitDate[1].uppercase(Locale.ROOT)).value
        val monthOfY = if (month < 10) {
            "0$month"
        } else {
            month.toString() + ""
        }
        val year = splitDate[2]
        // Any type other than "from" writes the to-date field.
        if (type == "from") {
            findViewById<TextView>(R.id.tvFromDate).text = "$dayOfMon-$monthOfY-$year"
            outputDate = "$year-$monthOfY-$dayOfMon"
        } else {
            findViewById<TextView>(R.id.tvToDate).text = "$dayOfMon-$monthOfY-$year"
            outputDate = "$year-$monthOfY-$dayOfMon"
        }
        return outputDate
    }
}
