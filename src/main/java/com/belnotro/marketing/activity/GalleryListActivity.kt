/*
 * Shows the stored user's gallery entries in a list and opens the add screen on request. Each time
 * the screen resumes, getGalleryList requests the entries with the user id and uid kept in MyPref,
 * showing a progress dialog until the reply arrives. A non-empty reply fills the RecyclerView
 * through GalleryListAdapter, whose item callback reaches galleryClicked. An empty reply shows the
 * no-data layout instead, and failures show a toast.
 */
package com.belnotro.marketing.activity

import android.content.DialogInterface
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
import com.belnotro.marketing.adapter.GalleryListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Gallery
import com.belnotro.marketing.utils.MyPref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class GalleryListActivity : AppCompatActivity() {
    lateinit var myPref: MyPref
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallery_activity)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // No result comes back from the add screen; the list reloads in onResume when this screen
        // returns to the front.
        findViewById<RelativeLayout>(R.id.addGallery).setOnClickListener { startActivity(Intent(this, GalleryAddActivity::class.java)) }
    }

    private fun getGalleryList() {
        myPref.myProgressDialogShow()
        ApiClient.getClient()!!.create(Api::class.java).getGalleryList(myPref.getPref(myPref.USER_ID).toString(), myPref.getPref(myPref.UID).toString()).enqueue(object : Callback<Gallery> {
            override fun onResponse(call: Call<Gallery>, response: Response<Gallery>) {
                myPref.myProgressDialogDismiss()
                // A reply without a body, as Retrofit gives for an HTTP error status, is routed to
                // onFailure so the user sees the same toast as for a network error.
                if (response.body() == null) return onFailure(call, HttpException(response))
                // The list and the no-data layout are switched together, so only one of them is
                // visible at a time.
                if (!response.body()!!.isEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.galleryRecycleView).visibility = View.VISIBLE
                    val linearLayoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.galleryRecycleView).layoutManager = linearLayoutManager
                    // Each load builds a new adapter over the reply, and the adapter reports
                    // clicks back as id, position and status strings.
                    findViewById<RecyclerView>(R.id.galleryRecycleView).adapter = GalleryListAdapter(this@GalleryListActivity, response.body()!!) { id: String, position: String, status: String ->
                        galleryClicked(id, position, status)
                    }
                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.galleryRecycleView).visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<Gallery>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Only status "1" opens a yes/no dialog titled with the delete message; any other status
     * leaves the screen as it is.
     */
    internal fun galleryClicked(id: String?, position: String, status: String) {
        if (status == "0") {

        } else if (status == "1") {
            MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
                .setTitle(applicationContext.getString(R.string.DeleteMsg))
                .setNegativeButton(applicationContext.getString(R.string.no)) { dialog: DialogInterface, i: Int -> dialog.dismiss() }
                .setPositiveButton(applicationContext.getString(R.string.yes)) { dialog: DialogInterface, i: Int ->
                    dialog.dismiss()
                }.show()
        }
    }

    /**
     * Loading here rather than in onCreate fills the list on first display and again after
     * returning from GalleryAddActivity or any other screen.
     */
    override fun onResume() {
        super.onResume()
        getGalleryList()
    }
}
