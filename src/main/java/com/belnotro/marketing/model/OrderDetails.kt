/*
 * Models order data read from JSON: a list of orders, each carrying dealer, factory, transport and
 * status fields plus its own list of product lines. Gson binds each snake_case key to a property
 * through SerializedName, and almost every value, including dates and amounts, stays a String.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

/**
 * Extends ArrayList so Gson can read a top-level JSON array directly into this type.
 *
 * Items match by data class equality: equal field values count as one element, and remove
 * drops only the first.
 */
class OrderDetails : ArrayList<OrderDetails.OrderDetailsItem>(){

    /**
     * One order. The keys factory_id and Product bind to plantId and product, so renaming a
     * property keeps parsing intact, but editing an annotation string stops that field from being
     * read. Equality also compares the whole product list, so orders differing in any line are
     * distinct.
     */
    data class OrderDetailsItem(
        @SerializedName("dealer_id")
        val dealerId: String,
        @SerializedName("ex_factory")
        val exFactory: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("is_gst")
        val isGst: String,
        @SerializedName("location")
        val location: String,
        @SerializedName("order_date")
        val orderDate: String,
        @SerializedName("order_no")
        val orderNo: String,
        @SerializedName("order_status")
        val orderStatus: String,
        @SerializedName("factory_id")
        val plantId: String,
        @SerializedName("Product")
        val product: ArrayList<Product>,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("driver_name")
        val driver_name: String,
        @SerializedName("driver_number")
        val driver_number: String,
        @SerializedName("truck_no")
        val truck_no: String,
        @SerializedName("factory_name")
        val factory_name: String,
        @SerializedName("dealer_name")
        val dealer_name: String,
        @SerializedName("total_amount")
        val total_amount: String,
    ) {
        /**
         * One product line. Only isUpdated is numeric, so a line total from quantity "2" and rate
         * "150.5" needs both strings parsed first, giving 301.0.
         */
        data class Product(
            @SerializedName("id")
            val id: String,
            @SerializedName("is_updated")
            val isUpdated: Int,
            @SerializedName("product_id")
            val productId: String,
            @SerializedName("quantity")
            val quantity: String,
            @SerializedName("rate")
            val rate: String,
            @SerializedName("product_name")
            val product_name: String,
        )
    }
}
