/*
 * Holds a named record with its Product list and timestamp strings.
 */
package com.valvovo.washapp.model

data class AddToBasket(
    val created_at: String,
    val deleted_at: Any,
    val id: Int,
    val name: String,
    val products: List<Product>,
    val updated_at: String
)
