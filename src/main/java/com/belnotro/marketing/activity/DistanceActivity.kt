/*
 * Shows the user's distance records from the server in a list and lets the user correct one
 * record's manual distance through a dialog. onCreate sets up the screen and calls
 * getDistanceList, whose callback either fills the RecyclerView with a DistanceListAdapter or
 * shows the empty-state layout. A row click reaches distanceClicked, which builds the dialog and
 * turns the row's date text into a year-month-day string for the update request. A successful
 * update closes the dialog and calls getDistanceList again, so the list is rebuilt from the server
 * rather than edited in place.
 */
package com.belnotro.marketing.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.DistanceListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Distance
import com.belnotro.marketing.model.InsertModel
import com.belnotro.marketing.utils.MyPref
import java.time.Month
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DistanceActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any request; every request reads USER_ID and UID from it, and it
     * shows and dismisses the progress dialog around each call.
     */
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.distance_activity)
        supportActionBar!!.hide()
        myPref=MyPref(this)
        getDistanceList()

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Fetches the list with the stored user and UID values; called from onCreate and again after
     * each successful update, and each call attaches a new layout manager and adapter.
     */
    private fun getDistanceList(){
        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java).getDistanceList(myPref.getPref(myPref.USER_ID).toString(),
            myPref.getPref(myPref.UID).toString()).enqueue(object : Callback<Distance> {
            override fun onResponse(
                call: Call<Distance>,
                response: Response<Distance>
            ) {
                // Dismissed first so the progress dialog closes whichever branch follows,
                // including the hand-off to onFailure.
                myPref.myProgressDialogDismiss()
                // Retrofit returns null from body() for a non-2xx status, which goes to onFailure.
                val distanceList:Distance = response.body() ?: return onFailure(call, HttpException(response))
                // An empty list hides the RecyclerView and shows noDataLayout instead; a non-empty
                // one does the reverse.
                if (distanceList.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility= View.GONE
                    findViewById<RecyclerView>(R.id.distanceRecycleView).visibility=View.VISIBLE
                    val layoutManager =
                        LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.distanceRecycleView).layoutManager = layoutManager
                    findViewById<RecyclerView>(R.id.distanceRecycleView).adapter =
                        DistanceListAdapter(this@DistanceActivity,distanceList){ id, date, distance, mDistance ->
                            distanceClicked(id, date, distance, mDistance)
                        }

                }else{
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility= View.VISIBLE
                    findViewById<RecyclerView>(R.id.distanceRecycleView).visibility=View.GONE
                }
            }
            override fun onFailure(call: Call<Distance>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(
                    applicationContext,
                    "Failed to load data", Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Opens a cancelable dialog showing the row's date and distance, with the manual distance
     * pre-filled as editable text.
     */
    private fun distanceClicked(id: String, date: String, distance: String, mDistance: String) {
        val dialog= Dialog(this)
        dialog.setContentView(R.layout.distance_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvDate).text= date
        dialog.findViewById<TextView>(R.id.tvDistance).text= distance
        dialog.findViewById<EditText>(R.id.edtManualDistance).text=Editable.Factory.getInstance().newEditable(mDistance)
        // date arrives as "day month year", e.g. "05 March 2023"
        val dateArray=date.split(" ")
        val day=dateArray[0]
        val month=dateArray[1].uppercase()
        val year=dateArray[2]
        // Month.valueOf needs the full English month name in upper case, so the word is
        // upper-cased first; a word that is not a month name throws IllegalArgumentException here.
        // Example: "05 March 2023" gives MARCH, value 3.
        val monthNumber=Month.valueOf(month).value
        Log.d("monthNumber_0",monthNumber.toString())
        // Pads the month to two digits, so 3 becomes "03" and 11 stays "11"; the day is used as
        // received.
        val monthText = if (monthNumber<10){
            "0$monthNumber"
        } else {
            monthNumber.toString()
        }
        // Example: "05 March 2023" becomes "2023-03-05".
        val selectedDate= "$year-$monthText-$day"
        Log.d("monthNumber_1",selectedDate)

        // Sends whatever text is in the manual distance field at click time, not necessarily the
        // pre-filled value.
        dialog.findViewById<TextView>(R.id.tvDistanceUpdate).setOnClickListener {
            myPref.myProgressDialogShow()
            ApiClient.getClient()!!.create(Api::class.java).updateDistance(myPref.getPref(myPref.USER_ID).toString(),
                myPref.getPref(myPref.UID).toString(),dialog.findViewById<EditText>(R.id.edtManualDistance).text.toString(),selectedDate).enqueue(
                object : retrofit2.Callback<InsertModel> {
                    override fun onResponse(call: Call<InsertModel>, response: Response<InsertModel>) {
                        myPref.myProgressDialogDismiss()
                        val res = response.body() ?: return onFailure(call, HttpException(response))
                        Log.d("RES",res.toString())
                        // Status 1 shows the server message, closes the dialog and reloads the
                        // list; any other status shows the message and keeps the dialog open.
                        if (res.status==1) {
                            Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                            getDistanceList()
                        } else {
                            Toast.makeText(applicationContext,""+res.message,Toast.LENGTH_LONG).show()
                        }
                    }
                    override fun onFailure(call: Call<InsertModel>, t: Throwable) {
                        myPref.myProgressDialogDismiss()
                        Log.d("RES",t.toString())
                        Toast.makeText(
                            applicationContext,
                            "Failed to load data", Toast.LENGTH_LONG
                        ).show()
                    }
                })
        }
        dialog.show()
    }
}
