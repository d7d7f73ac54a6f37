/*
 * One city chip of the weather page; the first is the current location.
 */
package com.norbelia.total.bean

data class WeatherCityItem(
    val cityName: String = "",
    val isCurrentLocation: Boolean = false
)
