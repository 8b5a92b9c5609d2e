package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * The products of one order. Gson turns it into the single string that the order calls send in
 * their product field.
 */
data class ProductList(
    @SerializedName("product")
    val product: MutableList<Product>
) {
    /**
     * id is the saved row's id, "0" for a row not saved yet; is_updated is "1" for saved rows.
     */
    data class Product(
        @SerializedName("id")
        val id: String,
        @SerializedName("product_id")
        val productId: String,
        @SerializedName("product_name")
        val name: String,
        @SerializedName("no_of_bags")
        val no_of_bags: String,
        @SerializedName("rate")
        val rate: String,
        @SerializedName("is_updated")
        val isUpdated: String
    )
}
