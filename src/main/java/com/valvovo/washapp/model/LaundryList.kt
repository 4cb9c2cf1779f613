/*
 * Holds one laundry entry: address, rating, logo, ids and a categories list that, unlike the other
 * fields, may be null.
 */
package com.valvovo.washapp.model

/**
 * Fields typed Any, such as lat, lng and deleted_at, have no fixed type, so callers must cast them
 * before use.
 */
data class LaundryList(
    val badge: String,
    val address: String,
    val area_id: Int,
    val building_name: String,
    val categories: List<Category>?,
    val created_at: String,
    val deleted_at: Any,
    val emirate_id: Int,
    val id: Int,
    val lat: Any,
    val lng: Any,
    val logo: String,
    val name: String,
    val postal_code: Any,
    val rating: Float,
    val shop_no: String,
    val slogan: String,
    val updated_at: Any,
    val user_id: Int
)
