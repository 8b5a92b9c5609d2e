package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the add, update and delete calls: status 1 on success, with the server's message.
 */
data class InsertModel(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
)
