/*
 * Lists orders with their number, status, date, firm name and total, and colours the status text
 * and a marker view by status. A tap on a Pending order opens OrderEditActivity with the order id.
 * A tap on any other order opens OrderDetailsActivity with the id and status. RecyclerView calls
 * getItemCount, then onCreateViewHolder to inflate order_adapter rows, then onBindViewHolder to
 * fill them by position. The colour choice and the tap target both depend on the same exact status
 * strings.
 */
package com.belnotro.marketing.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belnotro.marketing.R
import com.belnotro.marketing.activity.OrderDetailsActivity
import com.belnotro.marketing.activity.OrderEditActivity
import com.belnotro.marketing.model.Order
import com.belnotro.marketing.utils.MyPref

class OrderListAdapter(var context: Activity, var myList: List<Order.OrderItem>) :
    RecyclerView.Adapter<OrderListAdapter.MyViewHolder>() {
    lateinit var myPref: MyPref

    /**
     * tvOrderColor is only given a background, which carries the status colour.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOrderColor: TextView = itemView.findViewById(R.id.tvOrderColor)
        var tvOrderNumber: TextView = itemView.findViewById(R.id.tvOrderNumber)
        var tvOrderStatus: TextView = itemView.findViewById(R.id.tvOrderStatus)
        var tvOrderDate: TextView = itemView.findViewById(R.id.tvOrderDate)
        var tvOrderName: TextView = itemView.findViewById(R.id.tvOrderName)
        var tvOrderPrice: TextView = itemView.findViewById(R.id.tvOrderPrice)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.order_adapter, null))
    }

    /**
     * Example: an order with orderNo 42, status "Pending" and totalAmount 500 shows "#42",
     * "(Pending)" and "₹ 500", with orange text and the orange status background.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvOrderNumber.text = "#"+myList[position].orderNo
        holder.tvOrderStatus.text = "("+myList[position].status+")"
        holder.tvOrderDate.text = myList[position].orderDate
        holder.tvOrderName.text = myList[position].firm_name
        holder.tvOrderPrice.text = "₹ " + myList[position].totalAmount
        // Matching is exact and case-sensitive. A status outside these four leaves the text colour
        // and background unchanged from whatever this holder last showed.
        when (myList[position].status) {
            "Disapproved" -> {
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.red))
                holder.tvOrderColor.background=ContextCompat.getDrawable(context,R.drawable.order_status_red)

            }
            "Dispatched" -> {
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.gray_))
                holder.tvOrderColor.background=ContextCompat.getDrawable(context,R.drawable.order_status_gray)
            }
            "Pending" -> {
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.orange))
                holder.tvOrderColor.background=ContextCompat.getDrawable(context,R.drawable.order_status_orange)
            }
            "Approved" -> {
                holder.tvOrderStatus.setTextColor(ContextCompat.getColor(context,R.color.green))
                holder.tvOrderColor.background=ContextCompat.getDrawable(context,R.drawable.order_status_green)
            }

        }

        holder.itemView.setOnClickListener {
            // Pending orders open the editor, all others show their details
            if (myList[position].status=="Pending"){
                // The editor gets only the id, while the details screen below also gets the
                // status.
                val i = Intent(context,OrderEditActivity::class.java)
                i.putExtra("id", myList[position].id)
                context.startActivity(i)
            }
            else{
                val i = Intent(context,OrderDetailsActivity::class.java)
                i.putExtra("id", myList[position].id)
                i.putExtra("status", myList[position].status)
                context.startActivity(i)
            }

        }

    }

    override fun getItemCount(): Int {
        return myList.size
    }
}
