/*
 * Holds one location record with area, emirate, and integer pickup and drop-off prices.
 */
package com.valvovo.washapp.model

/**
 * Unlike LaundryList, lat and lng here are non-null Doubles ready for direct use.
 */
data class Locations(
    val area: String,
    val created_at: String,
    val deleted_at: String,
    val drop_off_price: Int,
    val emirate: String,
    val emirate_id: Int,
    val id: Int,
    val lat: Double,
    val lng: Double,
    val pickup_price: Int,
    val updated_at: String,
    val area_id: Int
)
