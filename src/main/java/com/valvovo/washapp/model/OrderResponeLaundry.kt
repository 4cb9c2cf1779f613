/*
 * Groups an order's id, amount, credits and message with its item lines.
 */
package com.valvovo.washapp.model

data class OrderResponeLaundry(
    val amount: Int,
    val credits: Int,
    val id: Int,
    val message: String,
    val order_items: List<OrderItem>
)
