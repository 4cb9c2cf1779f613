/*
 * Pairs a profile id with a message string that can be reassigned.
 */
package com.valvovo.washapp.model

data class EditProfile (val id:Int,var message:String)
