/*
 * Deletes a stored file with one DELETE call. The file path goes as a query value, which Retrofit
 * percent-encodes, and the request carries a Domain-Name header.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.FileDeleteResponse
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.Query

interface AGFileApi {
    @DELETE("/api/files/delete")
    @Headers("Domain-Name: api_domain_others")
    suspend fun deleteFile(
        @Query("path") path: String,
    ): NetDataResponse<FileDeleteResponse>
}
