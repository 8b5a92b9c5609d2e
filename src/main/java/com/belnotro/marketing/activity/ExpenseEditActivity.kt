/*
 * Edits or deletes one expense record handed over through intent extras. onCreate reads the id,
 * amount, date, type and remark, starts the asynchronous type-list request, converts the incoming
 * date into the year-month-day form used by the update call, and fills the form. The fields date
 * and typeId are shared state: dateFormat and the date picker write date, the spinner listener
 * writes typeId, and the submit handler reads both. Update and delete each send a Retrofit call
 * with the stored USER_ID and UID preferences and close the screen when the response status is 1.
 */
package com.belnotro.marketing.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.model.Type
import com.belnotro.marketing.utils.MyPref
import kotlinx.android.synthetic.main.expense_add.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.time.Month
import java.util.Calendar

class ExpenseEditActivity : AppCompatActivity() {

    lateinit var myPref: MyPref
    /**
     * Record id from the intent, sent unchanged with both the update and the delete call.
     */
    var id: String = ""
    /**
     * Selected type id, where 0 means nothing chosen and blocks submit; set first from the intent
     * extra, later by the spinner listener.
     */
    var typeId: Int = 0
    /**
     * Holds the date as year-month-day with two-digit month and day, the form sent to the server,
     * while tvDate shows the same date as day-month-year.
     */
    var date: String = ""
    /**
     * Parallel lists filled from the type response: the label at index i of typeNameArray belongs
     * to the id at index i of typeIDArray.
     */
    var typeNameArray = ArrayList<String>()
    var typeIDArray = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expense_add)

        supportActionBar!!.hide()
        myPref = MyPref(this)

        if (intent != null) {
            id = "${intent.getStringExtra("id")}"
            val amount = intent.getStringExtra("amount")
            date = "${intent.getStringExtra("date")}"
            // The extra is placed in a string template before toInt, so the type must arrive as a
            // numeric string.
            typeId = "${intent.getStringExtra("type")}".toInt()
            val remark = "${intent.getStringExtra("remark")}"

            // Returns at once; the spinner is built and preselected only when the response
            // arrives, after the rest of onCreate has run.
            getTypeList()
            // Also sets tvDate as a side effect, so the picked-date label is filled before any
            // user action.
            date = dateFormat(date)
            edtAmount.text = Editable.Factory.getInstance().newEditable(amount)
            edtRemarks.text = Editable.Factory.getInstance().newEditable(remark)
            tvExpenseDelete.visibility = View.VISIBLE
            expenseToolbarTitle.text = getString(R.string.update_expense)
            tvExpenseSubmit.text = getString(R.string.update)
        }

        imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Checks run in order (amount, then date, then type), and only the first failing check is
        // reported.
        tvExpenseSubmit.setOnClickListener {
            val amount = edtAmount.text.length
            if (amount == 0) {
                edtAmount.error = "Amount is Required"
            } else if (date.isEmpty()) {
                Toast.makeText(applicationContext, "Please Select Date", Toast.LENGTH_SHORT).show()
            } else if (typeId == 0) {
                Toast.makeText(applicationContext, "Please Select Type", Toast.LENGTH_SHORT).show()
            } else {
                // Repeats the three checks above; only when all pass is the progress dialog shown
                // and the update sent.
                if (edtAmount.text.isNotEmpty() && typeId != 0 && date.isNotEmpty()) {
                    myPref.myProgressDialogShow()
                    ApiClient.getClient()!!.create(Api::class.java)
                        .updateExpense(
                            "${myPref.getPref(myPref.USER_ID)}",
                            "${myPref.getPref(myPref.UID)}",
                            id,
                            edtAmount.text.toString(),
                            date,
                            "$typeId",
                            edtRemarks.text.toString()
                        )
                        .enqueue(object : Callback<InsertModel?> {
                            override fun onResponse(
                                call: Call<InsertModel?>,
                                response: Response<InsertModel?>
                            ) {
                                myPref.myProgressDialogDismiss()
                                // A missing body is routed to onFailure wrapped in an
                                // HttpException, so the failure log and toast are handled in one
                                // place.
                                val resData = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_expense", resData.toString())
                                // Status 1 means success: the server message is shown and the
                                // activity finishes, returning to the list, which reloads in its
                                // onResume.
                                if (resData.status == 1) {
                                    Toast.makeText(applicationContext, "${resData.message}", Toast.LENGTH_LONG).show()
                                    finish()
                                } else {
                                    Toast.makeText(applicationContext, "${resData.message}", Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                                myPref.myProgressDialogDismiss()
                                Log.d("RES_expense_error", t.toString())
                                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                            }
                        })
                }
            }
        }

        tvExpenseDelete.setOnClickListener {
            // Asks for confirmation first; only the positive button sends deleteExpense, with the
            // same user, UID and record id as the update.
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, which ->
                    dialog.dismiss()
                }.setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, which ->
                    dialog.dismiss()
                    myPref.myProgressDialogShow()
                    ApiClient.getClient()!!.create(Api::class.java)
                        .deleteExpense(
                            "${myPref.getPref(myPref.USER_ID)}",
                            "${myPref.getPref(myPref.UID)}",
                            id
                        )
                        .enqueue(object : Callback<InsertModel?> {
                            override fun onResponse(
                                call: Call<InsertModel?>,
                                response: Response<InsertModel?>
                            ) {
                                myPref.myProgressDialogDismiss()
                                // Same missing-body handling as the update callback: it falls
                                // through to onFailure.
                                val resData = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_leave", resData.toString())
                                if (resData.status == 1) {
                                    Toast.makeText(applicationContext, "${resData.message}", Toast.LENGTH_LONG).show()
                                    finish()
                                } else {
                                    Toast.makeText(applicationContext, "${resData.message}", Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onFailure(call: Call<InsertModel?>, t: Throwable) {
                                myPref.myProgressDialogDismiss()
                                Log.d("RES_leave_error", t.toString())
                                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                            }
                        })
                }.show()
        }

        dateLayout.setOnClickListener {
            dateDialog()
        }

    }

    private fun getTypeList() {
        ApiClient.getClient()!!.create(Api::class.java)
            .getTypeList(
                "${myPref.getPref(myPref.USER_ID)}",
                "${myPref.getPref(myPref.UID)}"
            )
            .enqueue(object : Callback<Type?> {
                override fun onResponse(
                    call: Call<Type?>,
                    response: Response<Type?>
                ) {
                    // No progress dialog is shown for this request, so the failure path only shows
                    // a toast.
                    val resultData = response.body() ?: return onFailure(call, HttpException(response))
                    // With an empty list the spinner gets no adapter and no listener, so typeId
                    // keeps the value from the intent.
                    if (resultData.isNotEmpty()) {
                        for (i in resultData.indices) {
                            typeNameArray.add(resultData[i].name)
                            typeIDArray.add(resultData[i].id)
                        }
                        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                            applicationContext,
                            android.R.layout.simple_spinner_item,
                            typeNameArray
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        typeSpinner.adapter = adapter
                        // Ids are compared as strings because typeIDArray holds strings; passing
                        // false to setSelection skips the selection animation.
                        val spinnerPos = typeIDArray.indexOf("$typeId")
                        typeSpinner.setSelection(spinnerPos, false)

                        // Attached after the initial selection; each selection maps the spinner
                        // position back to the matching entry in typeIDArray.
                        typeSpinner.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    typeId = typeIDArray[position].toInt()
                                }

                                override fun onNothingSelected(parent: AdapterView<*>) {

                                }

                            }
                    }
                }

                override fun onFailure(call: Call<Type?>, t: Throwable) {
                    Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Opens the picker on today's date rather than on the date already stored in date.
     */
    private fun dateDialog() {
        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            this, R.style.DialogTheme,
            { _, year, monthOfYear, dayOfMonth ->
                val day = dayOfMonth
                // Pads to two digits, so day 5 becomes "05" and day 12 stays "12".
                val formatedDay = if (day < 10) "0$day" else "$day"
                // The picker's months are zero-based, so index 0 becomes 1, which is then padded
                // to "01".
                val month = monthOfYear + 1
                val formatedMonth = if (month < 10) "0$month" else "$month"
                date = "$year-$formatedMonth-$formatedDay"
                tvDate.text = "$formatedDay-$formatedMonth-$year"
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }

    /**
     * Expects day, English month name and year separated by single spaces. Month.valueOf needs the
     * full upper-cased enum name, so "March" becomes MARCH, value 3, padded to "03". The day is
     * passed through without padding. The method sets tvDate and returns the year-month-day
     * string.
     */
    private fun dateFormat(inputDate:String): String {
        val findDate = inputDate.split(" ")
        val day = findDate[0]
        val month = findDate[1]
        val year = findDate[2]
        // Convert month name to month number using java.time API
        val monthNumber = Month.valueOf(month.uppercase()).value
        val formatedMonth = if(monthNumber < 10) "0$monthNumber" else "$monthNumber"
        tvDate.text = "$day-$formatedMonth-$year"
        val outputDate = "$year-$formatedMonth-$day"
        return outputDate
    }
}
