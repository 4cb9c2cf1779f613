/*
 * Links a day number to a service type, plus timestamps.
 */
package com.valvovo.washapp.model

data class Day(
    val created_at: String,
    val day: Int,
    val deleted_at: Any,
    val id: Int,
    val service_type: Int,
    val updated_at: Any
)
