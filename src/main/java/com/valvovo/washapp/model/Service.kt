/*
 * Describes one service by id, name and image, with created, updated and deleted fields.
 */
package com.valvovo.washapp.model

data class Service(
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val image: String,
    val name: String,
    val updated_at: String
)
