/*
 * Shows a single order's details. onCreate reads the order id from the launching intent and
 * requests details for it with the user ids stored in MyPref. The callback then fills the text
 * fields, status label and product list from the first entry of the response. A progress dialog
 * covers the request and is dismissed in both callbacks. A missing body or a network failure shows
 * a toast, and an empty response list leaves every view untouched.
 */
package com.belnotro.marketing.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.OrderDetailProductListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.OrderDetails
import com.belnotro.marketing.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OrderDetailsActivity : AppCompatActivity() {
    /**
     * getStringExtra returns null when the extra is absent, and toString then yields the text
     * "null", so id and status are never null.
     */
    var id: String = ""
    var status: String = ""
    lateinit var myPref: MyPref
    var orderDetailsId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_details)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        if (intent != null) {
            id = intent.getStringExtra("id").toString()
            status = intent.getStringExtra("status").toString()
            getOrderDetails(id)
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun getOrderDetails(orderId: String) {
        myPref.myProgressDialogShow()
        val call: Call<OrderDetails> = ApiClient.getClient()!!.create(Api::class.java)
            .getOrderDetails(
                myPref.getPref(myPref.USER_ID).toString(),
                myPref.getPref(myPref.UID).toString(),
                orderId
            )
        call.enqueue(object : Callback<OrderDetails> {
            override fun onResponse(call: Call<OrderDetails>, response: Response<OrderDetails>) {
                myPref.myProgressDialogDismiss()
                // A null body is routed to onFailure so the user sees the same toast as for a
                // network error.
                val myList = response.body() ?: return onFailure(call, HttpException(response))
                if (myList.isNotEmpty()) {
                    // Only the first entry is read; any further entries in the response are
                    // ignored.
                    orderDetailsId = myList[0].id
                    findViewById<TextView>(R.id.tvDate).text = myList[0].orderDate
                    findViewById<TextView>(R.id.tvOrderNo).text = "#" + myList[0].orderNo
                    findViewById<TextView>(R.id.tvDealer).text = myList[0].dealer_name
                    findViewById<TextView>(R.id.tvPlant).text = myList[0].factory_name
                    findViewById<TextView>(R.id.tvDeliveryLocation).text = myList[0].location
                    findViewById<TextView>(R.id.tvRemarks).text = myList[0].remark
                    findViewById<TextView>(R.id.tvDriverName).text = myList[0].driver_name
                    findViewById<TextView>(R.id.tvDriverNumber).text = myList[0].driver_number
                    findViewById<TextView>(R.id.tvTruckNo).text = myList[0].truck_no
                    findViewById<TextView>(R.id.tvTotalAmount).text = "₹ " + myList[0].total_amount
                    // An isGst of "0" hides the GST row and its divider; any other value leaves
                    // both visible.
                    if (myList[0].isGst == "0"){
                        findViewById<LinearLayout>(R.id.gstLayout).visibility=View.GONE
                        findViewById<View>(R.id.viewLine).visibility=View.GONE
                    }
                    // Status codes "1" to "4" map to labels; any other code leaves tvCurrentStatus
                    // unchanged.
                    when(myList[0].orderStatus){
                        "1"->findViewById<TextView>(R.id.tvCurrentStatus).text="Pending"
                        "2"->findViewById<TextView>(R.id.tvCurrentStatus).text="Approve"
                        "3"->findViewById<TextView>(R.id.tvCurrentStatus).text="Disapprove"
                        "4"->findViewById<TextView>(R.id.tvCurrentStatus).text="Dispatched"
                    }
                    // The layout manager is attached here in the callback, just before the
                    // adapter, because the product list is only bound once data arrives.
                    val gLayoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(R.id.productList).layoutManager = gLayoutManager
                    findViewById<RecyclerView>(R.id.productList).adapter = OrderDetailProductListAdapter(this@OrderDetailsActivity,myList[0].product)
                }
            }

            override fun onFailure(call: Call<OrderDetails>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }
}
