/*
 * Shows the current user's inquiries in a list. onResume calls getInquiryList, which fetches
 * inquiries for the USER_ID and UID stored in MyPref. It then either fills the RecyclerView with a
 * new InquiryListAdapter or shows the empty-state layout. Taps reported by the adapter come back
 * through inquiryClicked, and the add button opens InquiryAddActivity.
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
import com.belnotro.marketing.adapter.InquiryListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.InquiryList
import com.belnotro.marketing.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class InquiryListActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, which runs before onResume starts the first fetch.
     */
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inquiry_activity)
        supportActionBar!!.hide()
        myPref = MyPref(this)


        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // No result is awaited here; a new inquiry shows up because onResume fetches again when
        // this screen returns.
        findViewById<RelativeLayout>(R.id.addInquiry).setOnClickListener {
            val intent=Intent(this@InquiryListActivity, InquiryAddActivity::class.java)
            startActivity(intent)
        }


    }

    /**
     * Fetching here instead of in onCreate reloads the list each time the screen comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        getInquiryList()
    }
    private fun getInquiryList() {
        myPref.myProgressDialogShow()
        val call = ApiClient.getClient()!!.create(Api::class.java).getInquiryList(
            myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString()
        )
        call.enqueue(object : Callback<InquiryList> {
            override fun onResponse(call: Call<InquiryList>, response: Response<InquiryList>) {
                myPref.myProgressDialogDismiss()
                // Retrofit gives a null body for non-2xx responses, which goes to onFailure.
                val body = response.body() ?: return onFailure(call, HttpException(response))
                // An empty result switches to the no-data layout instead of showing an empty
                // RecyclerView.
                if (body.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.inquiryRecycleView).visibility = View.VISIBLE

                    // A new layout manager and adapter are built on every successful load,
                    // replacing the previous ones rather than updating them.
                    val layoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.inquiryRecycleView).layoutManager = layoutManager
                    // The adapter's callback passes id, position and status straight to
                    // inquiryClicked.
                    val adapter = InquiryListAdapter(this@InquiryListActivity,
                        body
                    ) { id, position, status -> inquiryClicked(id, position, status) }
                    findViewById<RecyclerView>(R.id.inquiryRecycleView).adapter = adapter

                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.inquiryRecycleView).visibility = View.GONE
                }

            }

            // Covers both network errors and non-2xx replies; the list and empty-state views keep
            // whatever visibility they had before.
            override fun onFailure(call: Call<InquiryList>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }


    /**
     * Only status "1" opens the confirmation dialog, and any other status returns with no effect.
     * Both of its buttons only dismiss it.
     */
    fun inquiryClicked(id: String, position: String, status: String) {

        if (status == "1") {
            MaterialAlertDialogBuilder(this@InquiryListActivity, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog, which ->
                    dialog.dismiss()
                }
                .show()

        }
    }
}
