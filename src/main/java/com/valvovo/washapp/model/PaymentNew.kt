/*
 * Holds one payment tied to an order and two user ids, keeping amount and payable amount apart.
 */
package com.valvovo.washapp.model

/**
 * Method, type and status are bare integers; nothing here maps them to meanings.
 */
data class PaymentNew(
    val TransactionId: String,
    val amount: Int,
    val coupen_applied: String,
    val created_at: String,
    val credits: Any,
    val deleted_at: Any,
    val description: Any,
    val id: Int,
    val invoice_id: String,
    val order_id: Int,
    val payable_amount: Int,
    val payment_method: Int,
    val payment_type: Int,
    val status: Int,
    val updated_at: String,
    val user_id_1: Int,
    val user_id_2: Int
)
