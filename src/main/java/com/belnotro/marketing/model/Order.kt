/*
 * Models a JSON array of orders as a typed list.
 */
package com.belnotro.marketing.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Extending ArrayList lets Gson fill a top-level JSON array straight into Order.
 */
class Order : ArrayList<Order.OrderItem>(){
    /**
     * Date, number and amount all stay strings, so callers must parse them.
     */
    data class OrderItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("firm_name")
        val firm_name: String,
        @SerializedName("order_date")
        val orderDate: String,
        @SerializedName("order_no")
        val orderNo: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("total_amount")
        val totalAmount: String
    )
}
