/*
 * Looks up a shipment with one GET. The phone, shipper code and logistic code go as query
 * parameters, and the result is parsed into Express.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.Express
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface AGExpressApi {

    @GET("/api/v2/express/getExpress")
    suspend fun getExpress(
        @Query("phone") phone: String,
        @Query("shipper_code") shipperCode: String,
        @Query("logistic_code") logisticCode: String
    ): NetDataResponse<Express>

}
