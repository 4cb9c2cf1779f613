/*
 * Immutable user record holding addresses, identity, timestamps and status fields. Fields typed
 * Any accept any non-null value, while fb_id, google_id and phone_no may be null.
 */
package com.valvovo.washapp.model

data class User(
    val addresses: List<Address>,
    val blocked_at: Any,
    val created_at: String,
    val credits: Any,
    val deleted_at: Any,
    val email: String,
    val fb_id: String?,
    val google_id: String?,
    val id: Int,
    val image: String,
    val is_approved: Any,
    val is_phone_verified: Any,
    val name: String,
    val phone_no: String?,
    val tax_reg_no: Any,
    val trade_license: Any,
    val updated_at: String,
    val user_type: Int
)
