/*
 * Shows the orders for the user ids stored in MyPref as a list, with search, local sorting and a
 * button that opens OrderAddActivity. getOrderList fetches orders for those ids and the current
 * search text, keeps the result in myList and binds a fresh adapter to it. onResume calls it, so
 * the list reloads every time the screen returns, including after OrderAddActivity closes. The
 * filter menu only reorders the last loaded myList on the device, while submitting or closing a
 * search changes search and fetches again.
 */
package com.belnotro.marketing.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.R
import com.belnotro.marketing.adapter.OrderListAdapter
import com.belnotro.marketing.api.Api
import com.belnotro.marketing.api.ApiClient
import com.belnotro.marketing.model.Order
import com.belnotro.marketing.utils.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class OrderActivity : AppCompatActivity() {
    /**
     * Query text sent with every fetch; empty means no search filter is applied.
     */
    var search = ""
    lateinit var myPref: MyPref
    /**
     * Last list received from the server; stays null until the first successful response, and
     * every sort option reads from it.
     */
    var myList: Order? = null
    private lateinit var orderListAdapter: OrderListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_activity)
        supportActionBar!!.hide()
        myPref = MyPref(this)
        val llayoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.orderRecycleView).layoutManager = llayoutManager
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<RelativeLayout>(R.id.addOrder).setOnClickListener {
            startActivity(Intent(this@OrderActivity,OrderAddActivity::class.java))
        }
        findViewById<ImageView>(R.id.imgFilter).setOnClickListener {
            val popupMenu = PopupMenu(this@OrderActivity, findViewById<ImageView>(R.id.imgFilter))
            popupMenu.menuInflater.inflate(R.menu.filter_menu, popupMenu.menu)

            // Each option builds a new adapter over a reordered list rather than sorting the
            // adapter in place, so myList itself keeps the server order.
            popupMenu.setOnMenuItemClickListener { item ->
                // Nothing to sort until a list has loaded.
                if (myList == null) return@setOnMenuItemClickListener true
                when (item.itemId) {
                    R.id.action_ascending -> {
                        // Ascending simply shows myList in the order the server returned it.
                        orderListAdapter = OrderListAdapter(this@OrderActivity, myList!!)
                        findViewById<RecyclerView>(R.id.orderRecycleView).adapter = orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        return@setOnMenuItemClickListener true
                    }
                    R.id.action_descending -> {
                        // asReversed gives a reversed view of myList, so descending is the server
                        // order flipped.
                        val reversedList = myList!!.asReversed()
                        orderListAdapter = OrderListAdapter(this@OrderActivity, reversedList)
                        findViewById<RecyclerView>(R.id.orderRecycleView).adapter = orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        return@setOnMenuItemClickListener true
                    }
                    R.id.action_high_low -> {
                        // Comparing o2 against o1 puts the largest total first; parsing to Float
                        // makes "1200" come before "250", where comparing the strings would put
                        // "250" first.
                        val sortedList=myList!!.sortedWith { o1, o2 -> o2.totalAmount.toFloat().compareTo(o1.totalAmount.toFloat()) }
                        orderListAdapter = OrderListAdapter(this@OrderActivity, sortedList)
                        findViewById<RecyclerView>(R.id.orderRecycleView).adapter = orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        return@setOnMenuItemClickListener true
                    }
                    R.id.action_low_high -> {
                        // Same numeric parse with the operands in natural order, so the smallest
                        // total comes first.
                        val sortedList=myList!!.sortedWith {o1, o2 -> o1.totalAmount.toFloat().compareTo(o2.totalAmount.toFloat()) }
                        orderListAdapter = OrderListAdapter(this@OrderActivity, sortedList)
                        findViewById<RecyclerView>(R.id.orderRecycleView).adapter = orderListAdapter
                        orderListAdapter.notifyDataSetChanged()
                        return@setOnMenuItemClickListener true
                    }
                }
                // Any other menu item is still reported as handled.
                true
            }
            popupMenu.show()
        }
        findViewById<SearchView>(R.id.searchView).setOnClickListener {
            // Expands the search field when any part of the view is tapped, not just its icon.
            findViewById<SearchView>(R.id.searchView).isIconified=false
        }
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Log.d("Search_txt", query)
                // Only submitting triggers a fetch; typing alone changes nothing, since
                // onQueryTextChange does no work.
                search = query
                getOrderList()
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                return false
            }
        })
        findViewById<SearchView>(R.id.searchView).setOnCloseListener {
            // Closing the search drops the query and reloads the unfiltered list.
            search = ""
            findViewById<SearchView>(R.id.searchView).clearFocus()
            getOrderList()
            false
        }
    }

    private fun getOrderList() {
        // The dialog shown here is dismissed in both onResponse and onFailure.
        myPref.myProgressDialogShow()
        val call: Call<Order> = ApiClient.getClient()!!.create(Api::class.java)
            .getOrderList(
                myPref.getPref(myPref.USER_ID).toString(),
                myPref.getPref(myPref.UID).toString(),
                search
            )
        call.enqueue(object : Callback<Order> {
            override fun onResponse(call: Call<Order>, response: Response<Order>) {
                myPref.myProgressDialogDismiss()
                // A response with no body, such as an HTTP error, is sent to onFailure so it gets
                // the same toast as a network failure.
                myList = response.body() ?: return onFailure(call, HttpException(response))
                Log.d("RES_OrderList", myList.toString())
                // Either the list or noDataLayout is visible, never both, so an empty result swaps
                // the list out for the empty-state view.
                if (!myList!!.isEmpty()) {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.orderRecycleView).visibility = View.VISIBLE
                    Log.d("RES_OrderList", "if")
                    // A new adapter on every load means any sort chosen earlier is lost and the
                    // server order is shown again.
                    orderListAdapter = OrderListAdapter(this@OrderActivity, myList!!)
                    findViewById<RecyclerView>(R.id.orderRecycleView).adapter = orderListAdapter
                    orderListAdapter.notifyDataSetChanged()
                } else {
                    findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.orderRecycleView).visibility = View.GONE
                    Log.d("RES_OrderList", "else")
                }
            }

            override fun onFailure(call: Call<Order>, t: Throwable) {
                myPref.myProgressDialogDismiss()
                Toast.makeText(applicationContext, "Failed to load data", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Fetching here instead of in onCreate also covers the first display, because onResume
        // always follows onCreate.
        getOrderList()
    }

}
