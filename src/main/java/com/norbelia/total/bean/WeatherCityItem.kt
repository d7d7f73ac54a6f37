/*
 * One city chip of the weather page; the first is the current location, whose name stays empty
 * until the location is resolved.
 */
package com.norbelia.total.bean

data class WeatherCityItem(
    val name: String = "",
    private val isCurrentLocation: Boolean = false
) {
    fun isCurrentLocation(): Boolean = isCurrentLocation
}
