/*
 * A JSON array of id and name entries, read by Gson into TypeItems.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

class Type : ArrayList<Type.TypeItem>(){
    data class TypeItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )
}
