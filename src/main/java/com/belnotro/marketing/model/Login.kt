/*
 * Gson fills these read-only fields from the message, status, id and uid JSON keys.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("uid")
    val uid: String
)
