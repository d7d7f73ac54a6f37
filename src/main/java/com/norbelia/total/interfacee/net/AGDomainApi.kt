/*
 * Fetches the file domain settings with one GET. The path starts at the host root.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.FileDomainsBean
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.GET

interface AGDomainApi {
    @GET("/api/v2/open/file/domains")
    suspend fun getFileDomain(): NetDataResponse<FileDomainsBean>
}
