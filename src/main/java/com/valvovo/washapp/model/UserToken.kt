/*
 * Holds an access token and its expiry, with the expiry stored as a String rather than a number.
 */
package com.valvovo.washapp.model

data class UserToken(
    val access_token: String,
    val expires_in: String
)
