/*
 * Plain immutable holder for two strings: an error and its message.
 */
package com.valvovo.washapp.model

data class Error(
    val error: String,
    val message: String
)
