/*
 * Fetches daily weather from AGWeatherApi, either by coordinates or by city name.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.FreeWeather
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGWeatherApi
import javax.inject.Inject

class AGWeatherRepository @Inject constructor(
    private val myAPi: AGWeatherApi
) {

    /**
     * Latitude and longitude are passed as strings. city is optional, and, as in getDailyWeather,
     * it is forwarded as null when omitted.
     */
    suspend fun getDailyWeatherByPosition(
        latitude: String,
        longitude: String,
        city: String? = null
    ): NetDataResponse<FreeWeather> {
        return myAPi.getDailyWeatherByPosition(latitude, longitude, city)
    }

    suspend fun getDailyWeather(city: String? = null): NetDataResponse<FreeWeather> {
        return myAPi.getDailyWeather(city)
    }
}
