/*
 * Shows the signed-in user's leave entries fetched from the server. onResume reloads them each
 * time the screen comes back to the foreground, including after LeaveAddActivity closes.
 * getLeaveList reads the user ids from MyPref and shows a progress dialog. Its callback then
 * either binds the result to a RecyclerView or shows the empty-state layout. Row clicks come back
 * through leaveClicked.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.LeaveListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Leave
import com.belnotro.marketing.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LeaveListActivity: AppCompatActivity() {

    /**
     * Created in onCreate before onResume calls getLeaveList, which needs it for the progress
     * dialog and the stored ids.
     */
    lateinit var myPref: MyPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.leave_activity)
        supportActionBar!!.hide()

        myPref = MyPref(this)

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<RelativeLayout>(R.id.addLeave).setOnClickListener {
            val intent = Intent(this, LeaveAddActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The request runs asynchronously, and both onResponse and onFailure dismiss the progress
     * dialog shown here, so any new way of ending the call must dismiss it too.
     */
    private fun getLeaveList() {
        myPref.myProgressDialogShow()
        val apiInterface = ApiClient.getClient()!!.create(Api::class.java)
        // Both ids go through string templates, so if getPref returns null the server receives the
        // text "null" rather than the call failing here.
        val call = apiInterface.getLeaveList("${myPref.getPref(myPref.USER_ID)}",
            "${myPref.getPref(myPref.UID)}")
        call.enqueue(object : Callback<Leave?> {
            override fun onResponse(call: Call<Leave?>, response: Response<Leave?>) {
                myPref.myProgressDialogDismiss()
                val list: Leave? = response.body()
                // An empty list and a null body both lead to the no-data layout; Retrofit leaves
                // body() null on a non-2xx status. onFailure runs only for network or conversion
                // errors.
                if (!list.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.leaveRecycleView).visibility = View.VISIBLE
                    // A new layout manager and adapter are built on every successful load,
                    // replacing whatever the previous resume bound.
                    val mLayoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.leaveRecycleView).setLayoutManager(mLayoutManager)
                    findViewById<RecyclerView>(R.id.leaveRecycleView).adapter =
                        LeaveListAdapter(this@LeaveListActivity, list) { leaveId, position, status ->
                            leaveClicked(leaveId, position, status)
                        }
                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.leaveRecycleView).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<Leave?>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * The adapter calls this with the clicked row's values; only status "1" opens the delete
     * confirmation, while "0" and any other status do nothing.
     */
    internal fun leaveClicked(leaveId: String, position: String, status: String) {
        if (status != "0") {
            if (status == "1"){
                MaterialAlertDialogBuilder(this@LeaveListActivity,
                    R.style.MyDialogStyle)
                    .setTitle(applicationContext.getString(R.string.DeleteMsg))
                    .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, which ->
                        dialog.dismiss() }
                    .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, which ->
                        dialog.dismiss()
                    }
                    .show()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        getLeaveList()
    }
}
