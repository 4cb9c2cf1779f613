/*
 * Holds one product line of an order: its product, quantity, and separate regular and urgent
 * prices.
 */
package com.valvovo.washapp.model

data class OrderItem(
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val product_name: String,
    val product_image: String,
    val order_id: Int,
    val product_id: Int,
    val quantity: Int,
    val regular_price: Int,
    val updated_at: String,
    val urgent_price: Int
)
