/*
 * Immutable record of five sign-up fields, with the device type held as an Int.
 */
package com.valvovo.washapp.model

data class SignUpModel (
    val device_type:Int,
    val email:String,
    val fcm_id:String,
    val name:String,
    val password:String
)
