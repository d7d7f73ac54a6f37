/*
 * Reads the real-name verification status and submits a verification request. Both calls return
 * AGRealNameInfo, so callers handle one result type.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AGRealNameInfo
import com.norbelia.total.bean.AGRealNameVerifyRequest
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AGRealNameApi {

    @GET("/api/v2/realname/status")
    suspend fun getStatus(): NetDataResponse<AGRealNameInfo>

    @POST("/api/v2/realname/verify")
    suspend fun verify(@Body request: AGRealNameVerifyRequest): NetDataResponse<AGRealNameInfo>
}
