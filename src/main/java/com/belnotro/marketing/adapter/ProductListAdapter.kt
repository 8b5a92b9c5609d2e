/*
 * Binds product rows, each showing name, bag count and rate, into a RecyclerView and leaves the
 * edit and delete actions to the owning screen. Both buttons call the one callback with an action
 * code, the bound position and the product id as an Int. Items are read from listData on every
 * bind, so after listData is replaced the adapter must be notified.
 */
package com.belnotro.marketing.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnotro.marketing.R
import com.belnotro.marketing.model.ProductList

class ProductListAdapter(
    var context: Activity,
    var listData: List<ProductList.Product>,
    var function: (String, Int,Int) -> Unit
) : RecyclerView.Adapter<ProductListAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvProductName : TextView = itemView.findViewById(R.id.tvProductName)
        var tvNoOfBags : TextView= itemView.findViewById(R.id.tvNoOfBags)
        var tvRate : TextView = itemView.findViewById(R.id.tvRate)
        var tvEdit : TextView = itemView.findViewById(R.id.tvEdit)
        var tvDelete : TextView = itemView.findViewById(R.id.tvDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.product_adapter, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvProductName.text = listData[position].name
        holder.tvNoOfBags.text = listData[position].no_of_bags
        holder.tvRate.text = listData[position].rate
        // "0" = edit, "1" = delete
        holder.tvEdit.setOnClickListener {
            // toInt throws NumberFormatException if the product id string is not a whole number,
            // so a bad id fails on tap rather than on bind.
            function.invoke("0", position,listData[position].id.toInt())
        }
        holder.tvDelete.setOnClickListener {
            function.invoke("1", position,listData[position].id.toInt())
        }

    }

}
