/*
 * Declares two suspend daily-weather queries, one by city and one by latitude and longitude with
 * an optional city. A null city is left out of the query, and the returned data may be null.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.FreeWeather
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface AGWeatherApi {

    @GET("/api/v1/admin/app/weather/query")
    suspend fun getDailyWeather(
        @Query("city") city: String? = null
    ): NetDataResponse<FreeWeather>

    @GET("/api/v1/admin/app/weather/queryPosition")
    suspend fun getDailyWeatherByPosition(
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String,
        @Query("city") city: String? = null
    ): NetDataResponse<FreeWeather>

}
