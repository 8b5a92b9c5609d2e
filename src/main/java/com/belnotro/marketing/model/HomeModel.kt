package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Home data of the signed-in user. Counts stay strings; is_active "0" marks an inactive account.
 */
data class HomeModel(
    @SerializedName("name")
    val name: String,
    @SerializedName("user_code")
    val userCode: String,
    @SerializedName("district_id")
    val district_id: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("checkin_time")
    val checkinTime: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("target")
    val target: String,
    @SerializedName("completed_target")
    val completedTarget: String,
    @SerializedName("user_checkin")
    val userCheckin: String,
    @SerializedName("is_active")
    val is_active: String
)
