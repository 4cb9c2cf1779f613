/*
 * Holds a stored address like AddAddress, but with Float coordinates, an id and timestamps.
 */
package com.valvovo.washapp.model

/**
 * deleted_at and updated_at are typed Any, so readers must cast them.
 */
data class Address(
    val address: String,
    val area_id: Int,
    val building_name: String,
    val city: String,
    val created_at: String,
    val deleted_at: Any,
    val emirate_id: Int,
    val flat_no: String,
    val id: Int,
    val is_default: Int,
    val lat: Float,
    val lng: Float,
    val postal_code: String,
    val title: String,
    val updated_at: Any,
    val user_id: Int
)
