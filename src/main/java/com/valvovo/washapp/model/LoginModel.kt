/*
 * Immutable value holding seven login fields; a data class, so equal field values mean equal
 * instances.
 */
package com.valvovo.washapp.model

data class LoginModel(
    val device_type: Int,
    val email: String,
    val fb_id: String,
    val fcm_id: String,
    val google_id: String,
    val name: String,
    val password: String
)
