/*
 * Pairs a numeric category id with its name, both read-only.
 */
package com.valvovo.washapp.model

data class Category (val id:Int, val name:String)
