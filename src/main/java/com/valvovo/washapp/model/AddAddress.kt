/*
 * Immutable data class holding one address entry, with Double coordinates and an Int is_default
 * flag.
 */
package com.valvovo.washapp.model

data class AddAddress(
    val address_id: Int,
    val address: String,
    val area_id: Int,
    val building_name: String,
    val city: String,
    val emirate_id: Int,
    val flat_no: String,
    val is_default: Int,
    val lat: Double,
    val lng: Double,
    val postal_code: String,
    val title: String,
    val user_id: Int
)
