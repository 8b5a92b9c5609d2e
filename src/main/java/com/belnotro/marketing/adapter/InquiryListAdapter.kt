/*
 * Shows inquiries as rows of name, creation date and phone number, and opens InquiryEditActivity
 * for the row that is tapped. Each bind reads the current myList at the given position. A tap
 * copies that entry's id, name, phone number, location and remark into Intent extras, so the edit
 * screen gets fields the row does not display.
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
import com.belnotro.marketing.activity.InquiryEditActivity
import com.belnotro.marketing.model.InquiryList
import com.belnotro.marketing.utils.MyPref

class InquiryListAdapter(var context: Activity, var myList: InquiryList, var function: (String, String, String) -> Unit) : RecyclerView.Adapter<InquiryListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvInquiryName: TextView = itemView.findViewById(R.id.tvInquiryName)
        var tvInquiryDate: TextView = itemView.findViewById(R.id.tvInquiryDate)
        var tvInquiryNumber: TextView = itemView.findViewById(R.id.tvInquiryNumber)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        myPref = MyPref(context)
        val view = LayoutInflater.from(context).inflate(R.layout.inquiry_adapter, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvInquiryName.text = myList[position].fullName
        holder.tvInquiryDate.text = myList[position].createdDate
        // The prefix is only for display. The extra sent on tap carries the raw phoneNo without
        // it.
        holder.tvInquiryNumber.text = "+91 " + myList[position].phoneNo

        // The location and remark are sent as extras even though this row never shows them. The
        // keys must match the ones InquiryEditActivity reads.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, InquiryEditActivity::class.java)
            intent.putExtra("id", myList[position].id)
            intent.putExtra("fullName", myList[position].fullName)
            intent.putExtra("phoneNo", myList[position].phoneNo)
            intent.putExtra("location", myList[position].location)
            intent.putExtra("remark", myList[position].remark)
            context.startActivity(intent)
        }
    }

    /**
     * The row count equals myList.size, so an empty list gives an empty view.
     */
    override fun getItemCount(): Int {
        return myList.size
    }

}
