/*
 * Declares the Retrofit call that fetches the list of the developer's other apps from the admin
 * API.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.NetDataListResponse
import java.util.HashMap
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap

interface MarketApi {

    /**
     * Each map entry becomes a query parameter; the Content-Type header is sent even though a GET
     * carries no body.
     */
    @GET("/api/v1/admin/app/list")
    @Headers("Content-Type: application/json;charset=UTF-8")
    suspend fun getDevelopOtherApps(
        @QueryMap hmData: HashMap<String, Any>
    ): NetDataListResponse<AdminParams>
}
