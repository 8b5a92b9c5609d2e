/*
 * Shows each entry of myList as one row with its from date, to date and status, and a tap on an
 * entry whose status is "New" opens LeaveEditActivity with its id, dates and reason as extras.
 * RecyclerView drives the flow: getItemCount gives the row count, onCreateViewHolder inflates a
 * leave_adapter row, and onBindViewHolder fills that row by position.
 */
package com.belnotro.marketing.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belnotro.marketing.R
import com.belnotro.marketing.activity.LeaveEditActivity
import com.belnotro.marketing.model.Leave
import com.belnotro.marketing.utils.MyPref

class LeaveListAdapter(var context: Activity, var myList: Leave, var function: (String, String, String) -> Unit) :
    RecyclerView.Adapter<LeaveListAdapter.MyViewHolder>() {
    lateinit var myPref: MyPref

    /**
     * Looks up the three text views once per inflated row, so each rebind only sets their text.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFromData: TextView = itemView.findViewById(R.id.tvFromData)
        var tvToData: TextView = itemView.findViewById(R.id.tvToData)
        var tvLeaveStatus: TextView = itemView.findViewById(R.id.tvLeaveStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        myPref = MyPref(context)
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.leave_adapter, null))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvFromData.text = myList[position].fromDate
        holder.tvToData.text = myList[position].toDate
        holder.tvLeaveStatus.text = myList[position].status
        // The listener reads myList at the position captured during this bind, so a tap on row 2
        // sends row 2's fields. The "New" check is an exact, case-sensitive string match.
        holder.itemView.setOnClickListener {
            // Only leaves that are still "New" can be edited
            if (myList[position].status=="New"){
                val i = Intent(context, LeaveEditActivity::class.java)
                i.putExtra("id", myList[position].id)
                i.putExtra("fromDate", myList[position].fromDate)
                i.putExtra("toDate", myList[position].toDate)
                i.putExtra("reason", myList[position].reason)
                context.startActivity(i)

            }
        }

    }

    override fun getItemCount(): Int {
        return myList.size
    }
}
