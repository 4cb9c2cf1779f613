/*
 * Wraps one mutable, string-keyed HashMap whose values may be of any type.
 */
package com.valvovo.washapp.model

import java.util.HashMap

class MapData{
    var map: HashMap<String,Any> = HashMap()
}
