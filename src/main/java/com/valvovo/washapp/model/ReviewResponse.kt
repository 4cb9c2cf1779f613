/*
 * Pairs a count with a list of Detail entries.
 */
package com.valvovo.washapp.model

data class ReviewResponse(
    val count: Int,
    val detail: List<Detail>
)
