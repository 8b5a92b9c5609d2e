package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Lets Gson fill it from a top-level JSON array.
 */
class Product : ArrayList<Product.ProductItem>(){

    /**
     * Matching uses ProductItem equality, so id and name must both agree.
     */
    override fun contains(element: ProductItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: ProductItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ProductItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ProductItem): Boolean {
        return super.remove(element)
    }

    override val size: Int
        get() = super.size

    data class ProductItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )
}
