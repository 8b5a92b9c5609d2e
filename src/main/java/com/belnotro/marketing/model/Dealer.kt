/*
 * Gson fills this list from a JSON array, turning each element into one DealerItem.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

class Dealer : ArrayList<Dealer.DealerItem>(){
    /**
     * Each field is read from the JSON key named in its SerializedName annotation.
     */
    data class DealerItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("dealer_code")
        val dealer_code: String,
        @SerializedName("center")
        val center: String
    )
}
