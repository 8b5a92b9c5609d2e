/*
 * Holds the inquiry list reply. Gson fills each element from one JSON object and matches keys by
 * the SerializedName names, not by the Kotlin property names.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Extends ArrayList so Gson reads a top-level JSON array directly.
 */
class InquiryList : ArrayList<InquiryList.InquiryListItem>(){
    /**
     * Gson sets these fields by reflection, so a key missing from the reply leaves null in a field
     * declared as non-null String.
     */
    data class InquiryListItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("full_name")
        val fullName: String,
        @SerializedName("location")
        val location: String,
        @SerializedName("phone_no")
        val phoneNo: String,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("created_date")
        val createdDate: String
    )
}
