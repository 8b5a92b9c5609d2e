package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Extends ArrayList so Gson reads a top-level JSON array directly.
 */
class Leave : ArrayList<Leave.LeaveItem>(){
    /**
     * Dates come as "05 March 2023"; status "New" marks a leave that may still be edited.
     */
    data class LeaveItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("from_date")
        val fromDate: String,
        @SerializedName("to_date")
        val toDate: String,
        @SerializedName("reason")
        val reason: String,
        @SerializedName("status")
        val status: String
    )
}
