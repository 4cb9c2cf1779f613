/*
 * Immutable holder for a single string field, rsa_key, and nothing else.
 */
package com.valvovo.washapp.model

data class GetRSA (
    val rsa_key: String
)
