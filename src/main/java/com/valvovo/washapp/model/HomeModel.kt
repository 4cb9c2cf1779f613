/*
 * Groups banner images, days and services with an order that may be null.
 */
package com.valvovo.washapp.model

data class HomeModel(
    val banner_imgs: List<BannerImg>,
    val days: List<Day>,
    val services: List<Service>,
    val order: Order?
)
