/*
 * Fetches a page of other apps that match a name, packing name, page and size into one map for
 * MarketApi.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.NetDataListResponse
import com.norbelia.total.interfacee.net.MarketApi
import javax.inject.Inject

class AGMarketRepository @Inject constructor(
    private val myAPi: MarketApi
) {
    /**
     * @param name
     * @param page
     * @param size 默认 15
     */
    suspend fun getDevelopOtherApps(
        name: String,
        page: Int,
        size: Int = 15
    ): NetDataListResponse<AdminParams> {
        // The map's values are typed Any so that String and Int fit in one map. size defaults to
        // 15 when omitted.
        val map = hashMapOf<String, Any>()
        map["name"] = name
        map["page"] = page
        map["size"] = size
        return myAPi.getDevelopOtherApps(map)
    }
}
