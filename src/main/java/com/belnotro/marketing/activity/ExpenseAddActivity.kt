/*
 * Collects a new expense entry (amount, date, type, remarks) and posts it to the server. onCreate
 * loads the expense types into a spinner through getTypeList and wires the submit button and the
 * date picker. The fields typeId and date are filled by those widgets and read when submit is
 * pressed. Submit checks amount, then date, then type, and only then sends addExpense; a success
 * status closes the screen.
 */
package com.belnotro.marketing.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belnotro.marketing.R
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.model.Type
import com.belnotro.marketing.utils.MyPref
import java.util.ArrayList
import java.util.Calendar
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

class ExpenseAddActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    /**
     * Holds the server id of the selected type; 0 means no type chosen, matching the "Select Type"
     * placeholder's id, and blocks submission.
     */
    var typeId: Int = 0
    /**
     * typeNameArray and typeIDArray are kept in step by index, so a spinner position maps to the
     * id at the same position.
     */
    var typeNameArray=ArrayList<String>()
    var typeIDArray=ArrayList<String>()
    /**
     * Set only by the date picker, in year-month-day form for the request; stays empty until a
     * date is picked.
     */
    var date:String= ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expense_add)
        supportActionBar!!.hide()
        myPref=MyPref(this)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        getTypeList()
        findViewById<TextView>(R.id.tvExpenseSubmit).setOnClickListener {
            // Checks run in order and stop at the first failure: an empty amount sets an error on
            // the field, while a missing date or type shows a toast.
            if (findViewById<EditText>(R.id.edtAmount).text.isEmpty()) {
                findViewById<EditText>(R.id.edtAmount).error="Amount is Required"
            } else if (date.isEmpty()){
                Toast.makeText(applicationContext,"Please Select Date",Toast.LENGTH_SHORT).show()
            } else if (typeId==0){
                Toast.makeText(applicationContext,"Please Select Type",Toast.LENGTH_SHORT).show()
            } else{
                if (findViewById<EditText>(R.id.edtAmount).text.isNotEmpty() && typeId!=0
                    && date.isNotEmpty()){
                    myPref.myProgressDialogShow()
                    ApiClient.getClient()!!.create(Api::class.java).addExpense(myPref.getPref(myPref.USER_ID).toString(),
                        myPref.getPref(myPref.UID).toString(),findViewById<EditText>(R.id.edtAmount).text.toString()
                        ,date,typeId.toString(),findViewById<EditText>(R.id.edtRemarks).text.toString()).enqueue(
                        object : retrofit2.Callback<InsertModel> {
                            override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                                myPref.myProgressDialogDismiss()
                                val res = response.body() ?: return onFailure(call, HttpException(response))
                                Log.d("RES_inquiry",res.toString())
                                // Status 1 shows the server message and closes the screen; any
                                // other status shows the message and leaves the form filled in for
                                // another try.
                                if (res.status==1) {
                                    Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                                    finish()
                                } else {
                                    Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                                }
                            }
                            override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                                myPref.myProgressDialogDismiss()
                                Log.d("RES_inquiry_error",t.toString())
                                Toast.makeText(
                                    applicationContext,
                                    "Failed to load data", Toast.LENGTH_LONG
                                ).show()
                            }
                        })
                }

            }
        }

        findViewById<RelativeLayout>(R.id.dateLayout).setOnClickListener {
            dateDialog()
        }
    }

    /**
     * Runs once from onCreate; the arrays are appended to, not cleared. If the server returns an
     * empty list, no adapter is set and typeId stays 0, so submit keeps reporting that no type is
     * selected.
     */
    private fun getTypeList(){
        ApiClient.getClient()!!.create(Api::class.java).getTypeList(myPref.getPref(myPref.USER_ID).toString(),myPref.getPref(myPref.UID).toString())
            .enqueue(object : retrofit2.Callback<Type> {
                override fun onResponse(
                    call: Call<Type>,
                    response: Response<Type>
                ) {
                    val typeList:Type = response.body() ?: return onFailure(call, HttpException(response))
                    if (typeList.isNotEmpty()) {
                        // Position 0 is the placeholder with id "0"; server types follow from
                        // position 1, so the first server type sits at index 1 in both arrays.
                        typeNameArray.add("Select Type")
                        typeIDArray.add("0")
                        val totalType= typeList.size
                        for (i in 0 until totalType){
                            typeNameArray.add(typeList[i].name)
                            typeIDArray.add(typeList[i].id)
                        }
                        val adapter = ArrayAdapter(applicationContext,
                            android.R.layout.simple_spinner_item,typeNameArray)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(R.id.typeSpinner).adapter = adapter
                        findViewById<Spinner>(R.id.typeSpinner).onItemSelectedListener = object :
                            AdapterView.OnItemSelectedListener{
                            override fun onItemSelected(
                                parent: AdapterView<*>,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // The spinner reports its initial selection of position 0, which
                                // sets typeId to 0; ids are parsed with toInt, so a non-numeric id
                                // from the server would throw here.
                                typeId= typeIDArray[position].toInt()

                            }
                            override fun onNothingSelected(parent: AdapterView<*>) {

                            }
                        }

                    }
                }
                override fun onFailure(call: Call<Type>, t: Throwable) {
                    Toast.makeText(
                        applicationContext,
                        "Failed to load data", Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Opens the picker on today's date; the listener's year parameter and its own day and month
     * values shadow the locals that seeded it.
     */
    private fun dateDialog() {
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]

            DatePickerDialog(this,R.style.DialogTheme,{ datePicker, year, monthOfYear, dayOfMonth ->
                val day = if (dayOfMonth < 10) {
                    "0$dayOfMonth"
                } else {
                    dayOfMonth.toString()
                }
                // DatePicker months are zero-based, so March arrives as 2 and becomes 3.
                val monthNumber = monthOfYear + 1
                val month = if (monthNumber < 10) {
                    "0$monthNumber"
                } else {
                    monthNumber.toString()
                }
                // Picking 7 March 2024 stores "2024-03-07" for the request and shows "07-03-2024"
                // on screen.
                date = "$year-$month-$day"
                findViewById<TextView>(R.id.tvDate).text= "$day-$month-$year"
            }, year, month, day).show()

    }
}
