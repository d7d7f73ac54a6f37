/*
 * Sends points operations (deduct, add, history, rank and creating a points order) to an
 * AGIntegralApi and returns the server responses unchanged. Each method is a single suspend call
 * that keeps no state, so callers must run it in a coroutine and handle errors themselves. The API
 * comes from injection, or from the no-argument constructor, which shares one default Retrofit
 * service through AGNetModule.serviceCache.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.IntegralHistory
import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AGIntegralApi
import com.norbelia.total.net.module.AGNetModule
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import javax.inject.Inject

class AGIntegralRepository @Inject constructor(
    private val myAPi: AGIntegralApi
) {
    suspend fun integralReduce(
        fraction: Long, subject: String
    ): NetResponse {
        return myAPi.integralReduce(
            fraction,
            subject
        )
    }

    /**
     * @param page
     * @param size 默认 15
     */
    suspend fun integralHistoryList(
        page: Int,
        size: Int = 15
    ): NetDataResponse<List<IntegralHistory>> {
        return myAPi.integralHistoryList(
            page,
            size
        )
    }

    suspend fun integralRank(): NetDataResponse<IntegralTotal> {
        return myAPi.integralRank()
    }

    suspend fun integralAdd(fraction: Long, subject: String): NetResponse {
        return myAPi.integralAdd(
            fraction,
            subject
        )
    }

    /**
     * 创建积分订单
     */
    suspend fun createIntegralOrder(
        appName: String,
        integral: Long,
        type: String,
        payAppId: String,
        money: Double,
        subject: String,
        method: String
    ): NetDataResponse<CourseSkuCodeDetail> {
        return myAPi.createIntegralOrder(
            appName,
            integral,
            type,
            payAppId,
            money,
            subject,
            method
        )
    }

    constructor() : this(
        kotlin.run {
            val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
            // The key joins the "default:" prefix, the base URL and the interface's class name, so
            // each interface on each base URL gets its own cache entry.
            val key = "default:" + baseUrl + ":" + AGIntegralApi::class.java.name
            val serviceCache = AGNetModule.serviceCache
            // Reuse the cached service for this base URL, creating it once if absent
            var service = serviceCache[key]
            if (service == null) {
                val created: Any = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGIntegralApi::class.java)
                service = created
                // putIfAbsent returns any value already stored under the key. If another caller
                // stored a service first, that one is used and the new one is dropped, so all
                // users of the key share one service.
                val existing = serviceCache.putIfAbsent(key, created)
                if (existing != null) {
                    service = existing
                }
            }
            // The cache holds Any values. The cast relies on the key naming AGIntegralApi, which
            // means the entry was created from that interface.
            service as AGIntegralApi
        }
    )
}
