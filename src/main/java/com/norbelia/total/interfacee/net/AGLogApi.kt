/*
 * Posts one log record as a HashMap body. HashMap is invariant, so no wildcard suppression is
 * needed here.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AGLogApi {
    @POST("/api/v1/admin/logsV2")
    suspend fun log(@Body hm: HashMap<String, Any>): NetResponse
}
