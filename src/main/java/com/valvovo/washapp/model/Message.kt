/*
 * Immutable value carrying one message string, compared by its content.
 */
package com.valvovo.washapp.model

data class Message(val message:String)
