/*
 * Holds a day, date and two month strings, all mutable.
 */
package com.valvovo.washapp.model

data class Calender(var day:String,var date:String,var month:String, var mon:String)
