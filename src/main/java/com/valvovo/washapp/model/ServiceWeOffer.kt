/*
 * Pairs an Int image value with a name; both fields can be reassigned.
 */
package com.valvovo.washapp.model

data class ServiceWeOffer (
    var image:Int,
    var name:String
)
