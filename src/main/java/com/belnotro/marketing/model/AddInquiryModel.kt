/*
 * Holds a JSON reply's message text and integer status, mapped by Gson.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

data class AddInquiryModel(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
)
