/*
 * Holds one rating: the rater's name, id and image, a float score, and review text.
 */
package com.valvovo.washapp.model

data class Detail(
    val created_at: String,
    val id: Int,
    val rated_by: String,
    val rater_id: Int,
    val rater_image: Any,
    val rating: Float,
    val review: String
)
