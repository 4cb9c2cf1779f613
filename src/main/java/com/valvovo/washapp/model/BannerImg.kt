/*
 * Holds a banner image reference with its id and timestamp strings.
 */
package com.valvovo.washapp.model

data class BannerImg(
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val image: String,
    val updated_at: String
)
