/*
 * Holds a named city's coordinates, a primary flag, and alert thresholds that default to 3.5 and
 * 500 km.
 */
package com.norbelia.earthquake.predict.model

data class CitySpot(
    val cityKey: String,
    val nameEn: String,
    val provinceEn: String,
    val latitude: Double,
    val longitude: Double,
    val isPrimary: Boolean = false,
    val alertMinMag: Double = 3.5,
    val alertRadiusKm: Int = 500
)
