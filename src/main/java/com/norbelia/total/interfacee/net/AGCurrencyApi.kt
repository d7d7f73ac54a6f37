/*
 * Declares a single GET that fetches currency names as a list in NetDataListResponse.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.CurrencyName
import com.norbelia.total.bean.NetDataListResponse
import retrofit2.http.GET

interface AGCurrencyApi {

    @GET("/api/v1/admin/currency/queryCurrencyName")
    suspend fun index(): NetDataListResponse<CurrencyName>

}
