/*
 * Lists the products of one order, one row each with product name, quantity and rate taken
 * straight from listData. RecyclerView gets the row count from getItemCount and fills each row by
 * position in onBindViewHolder. The rows have no click handling.
 */
package com.belnotro.marketing.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnotro.marketing.R
import com.belnotro.marketing.model.OrderDetails

class OrderDetailProductListAdapter(var context: Activity, var listData: List<OrderDetails.OrderDetailsItem.Product>) :
    RecyclerView.Adapter<OrderDetailProductListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvProductName: TextView = itemView.findViewById(R.id.tvProductName)
        var tvNoOfBags: TextView = itemView.findViewById(R.id.tvNoOfBags)
        var tvRate: TextView = itemView.findViewById(R.id.tvRate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.order_details_product_adapter, null))
    }

    /**
     * Quantity and rate appear exactly as the model holds them, with no unit, currency sign or
     * number formatting added here.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvProductName.text = listData[position].product_name
        holder.tvNoOfBags.text = listData[position].quantity
        holder.tvRate.text = listData[position].rate
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}
