/*
 * Shows expense entries as rows of amount, date and type name, and opens ExpenseEditActivity for
 * the row that is tapped. Each bind reads the current myList at the given position. A tap copies
 * that entry's id, amount, date, type id and remark into Intent extras for the edit screen.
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
import com.belnotro.marketing.activity.ExpenseEditActivity
import com.belnotro.marketing.model.ExpenseList
import com.belnotro.marketing.utils.MyPref

class ExpenseListAdapter(var context: Activity, var myList: ExpenseList) : RecyclerView.Adapter<ExpenseListAdapter.MyViewHolder>() {

    lateinit var myPref: MyPref

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvExpenseDate: TextView = itemView.findViewById(R.id.tvExpenseDate)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        myPref = MyPref(context)
        val view = LayoutInflater.from(context).inflate(R.layout.expense_adapter, null)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A fixed prefix is joined in front of the amount string. The amount itself is shown as
        // stored, with no number formatting.
        holder.tvAmount.text = "\u20b9 " + myList[position].amount
        holder.tvExpenseDate.text = myList[position].eDate
        holder.tvType.text = myList[position].name

        // The edit screen has to read these same extra keys. "type" carries typeId, not the name
        // shown in tvType.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ExpenseEditActivity::class.java)
            intent.putExtra("id", myList[position].id)
            intent.putExtra("amount", myList[position].amount)
            intent.putExtra("date", myList[position].eDate)
            intent.putExtra("type", myList[position].typeId)
            intent.putExtra("remark", myList[position].remark)
            context.startActivity(intent)
        }
    }

    /**
     * The row count is myList.size, so an empty list draws no rows.
     */
    override fun getItemCount(): Int {
        return myList.size
    }

}
