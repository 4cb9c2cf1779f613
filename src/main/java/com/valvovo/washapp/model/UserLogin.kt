/*
 * Combines a nullable User and UserToken with a reassignable, nullable errorMessage.
 */
package com.valvovo.washapp.model

data class UserLogin (
    val user:User?,
    val user_token:UserToken?,
    var errorMessage:String?)
