/*
 * Ties a city key to its localized name and province string resources.
 */
package com.norbelia.earthquake.predict.data

data class CityLocaleRes(
    val cityKey: String,
    val nameRes: Int,
    val provinceRes: Int
)
