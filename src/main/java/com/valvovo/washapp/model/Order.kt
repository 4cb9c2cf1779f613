/*
 * Holds one order's record as immutable values: amounts, pickup and drop-off addresses, dates and
 * time slots, laundry, status and timestamps.
 */
package com.valvovo.washapp.model

/**
 * As a data class, its equals, hashCode and copy cover every listed field; fields typed Any accept
 * values of any type, including null.
 */
data class Order(
    val OrderId: Int,
    val amount: Int,
    val area_id: Int,
    val cancelled_at: Any,
    val completed_at: String,
    val created_at: String,
    val deleted_at: Any,
    val delivery_dis_amount: Any,
    val drop_off_address_id: Int,
    val drop_off_date: String,
    val drop_off_time_slot: String,
    val dropoff_address: String,
    val dropoff_amount: Int,
    val id: Int,
    val is_basket_complete: Any,
    val is_rated: String,
    val laundry_id: Int,
    val laundry_name: String,
    val order_id: Int,
    val order_type: Int,
    val pickup_address: String,
    val pickup_address_id: Int,
    val pickup_amount: Int,
    val pickup_date: String,
    val pickup_time_slot: String,
    val preferrence_id: Any,
    val service_type: Int,
    val special_note: Any,
    val status: Int,
    val updated_at: String,
    val user_id: Int
)
