/*
 * Gson fills this list from a JSON array, one ExpenseListItem per element.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

class ExpenseList : ArrayList<ExpenseList.ExpenseListItem>(){
    /**
     * All six fields are Strings, amount and ids included.
     */
    data class ExpenseListItem(
        @SerializedName("amount")
        val amount: String,
        @SerializedName("e_date")
        val eDate: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("type_id")
        val typeId: String
    )
}
