/*
 * Pairs a list of Area values with a separately stored integer count.
 */
package com.valvovo.washapp.model

data class NewLocations(
    val areas: List<Area>,
    val count: Int
)
