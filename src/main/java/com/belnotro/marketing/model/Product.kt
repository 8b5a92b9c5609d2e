package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Lets Gson fill it from a top-level JSON array.
 *
 * Matching uses ProductItem equality, so id and name must both agree.
 */
class Product : ArrayList<Product.ProductItem>(){

    data class ProductItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )
}
