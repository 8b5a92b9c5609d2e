/*
 * Shows distance entries as rows of date, recorded distance and manual distance, and hands edits
 * back to the screen that created the adapter. Each bind and each tap reads myList again at the
 * row's position, and the row count comes from myList.size. A tap on the edit icon calls function
 * with the row index as text, the date, the distance and the manual value. What happens after that
 * is up to the caller.
 */
package com.belnotro.marketing.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnotro.marketing.R
import com.belnotro.marketing.model.Distance
import com.belnotro.marketing.utils.MyPref

/**
 * The callback's four strings are, in order, the position, the date, the distance and the manual
 * value, which is "" when there is no manual value.
 */
class DistanceListAdapter(var context: Activity, var myList: Distance, var function: (String, String, String, String) -> Unit) : RecyclerView.Adapter<DistanceListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvDistance: TextView = itemView.findViewById(R.id.tvDistance)
        var tvManualDistance: TextView = itemView.findViewById(R.id.tvManualDistance)
        var imgEdit: ImageView = itemView.findViewById(R.id.imgEdit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        myPref = MyPref(context)
        val view = LayoutInflater.from(context).inflate(R.layout.distance_adapter, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvDate.text = myList[position].date
        holder.tvDistance.text = myList[position].distance
        // A manual value counts as present only when it is neither null nor empty. The test is on
        // manual_distance_value, but the text shown is manual_distance, so a value of "" shows "-"
        // whatever manual_distance holds.
        if (myList[position].manual_distance_value != "" && myList[position].manual_distance_value != null) {
            holder.tvManualDistance.text = myList[position].manual_distance
        }
        else {
            holder.tvManualDistance.text = "-"
        }
        holder.imgEdit.setOnClickListener {
            // The same presence test is used here, so the callback always gets a non-null fourth
            // argument, "" when there is no manual value.
            if (myList[position].manual_distance_value != "" && myList[position].manual_distance_value != null) {
                function(position.toString(), myList[position].date, myList[position].distance, myList[position].manual_distance_value)
            }
            else {
                function(position.toString(), myList[position].date, myList[position].distance, "")
            }
        }
    }

    override fun getItemCount(): Int {
        return myList.size
    }

}
