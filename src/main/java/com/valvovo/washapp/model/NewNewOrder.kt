/*
 * Holds one order as a read-only record: its ids, pickup and drop-off addresses, dates, time slots
 * and amounts, its categories, item list and payment, its status and text timestamps.
 */
package com.valvovo.washapp.model

/**
 * As a data class, its equals, hashCode, toString and copy use every constructor property, so two
 * orders are equal only when all fields are equal. Properties typed Any accept a non-null value of
 * any type.
 */
data class NewNewOrder(
    val OrderId: Int,
    val amount: Int,
    val area_id: Int,
    val cancelled_at: Any,
    val categories: List<String>,
    val completed_at: Any,
    val created_at: String,
    val deleted_at: Any,
    val delivery_dis_amount: Any,
    val drop_off_address_id: Int,
    val drop_off_date: String,
    val drop_off_time_slot: String,
    val dropoff_address: String,
    val dropoff_amount: Int,
    val emirate_id: Int,
    val id: Int,
    val is_basket_complete: Any,
    val is_rated: Int,
    val laundry_id: Int,
    val laundry_name: String,
    val order_items: List<OrderItem>,
    val order_type: Int,
    val payment: PaymentNew,
    val pickup_address: String,
    val pickup_address_id: Int,
    val pickup_amount: Int,
    val pickup_date: String,
    val pickup_time_slot: String,
    val preference: String,
    val preferrence_id: Int,
    val service_type: Int,
    val special_note: String,
    val status: Int,
    val updated_at: String,
    val user_id: Int
)
