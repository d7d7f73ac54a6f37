/*
 * Current and daily weather of one city.
 */
package com.norbelia.total.bean

/**
 * Every field is a String that defaults to empty, so temperatures, speeds and pressure stay as
 * text and must be parsed before any arithmetic.
 */
data class FreeWeather(
    val city: String = "",
    val tem: String = "",
    val tem_day: String = "",
    val tem_night: String = "",
    val wea: String = "",
    val air: String = "",
    val win: String = "",
    val win_speed: String = "",
    val win_meter: String = "",
    val pressure: String = "",
    val humidity: String = "",
    val update_time: String = ""
)
