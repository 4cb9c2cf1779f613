/*
 * Collects order settings in mutable fields that start at zero, with products keyed by Int.
 */
package com.valvovo.washapp.model

import java.util.HashMap

class OrderData {
    var laundry_id: Int=0
    /**
     * Stays null until a map is assigned.
     */
    var product: HashMap<Int, Product>? = null
    var area_id : Int=0
    var order_type : Int=0
    var service_type : Int=0
    var laundpickup_address_idry_id : Int=0

}
