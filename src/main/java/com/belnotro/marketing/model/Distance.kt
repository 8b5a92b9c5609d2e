/*
 * Gson fills this list from a JSON array, one DistanceItem per element.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

class Distance : ArrayList<Distance.DistanceItem>(){
    /**
     * Each entry carries a date plus two field pairs, distance_value with distance and
     * manual_distance_value with manual_distance, all as Strings.
     */
    data class DistanceItem(
        @SerializedName("date")
        val date: String,
        @SerializedName("distance_value")
        val distance_value: String,
        @SerializedName("distance")
        val distance: String,
        @SerializedName("manual_distance_value")
        val manual_distance_value: String,
        @SerializedName("manual_distance")
        val manual_distance: String
    )
}
