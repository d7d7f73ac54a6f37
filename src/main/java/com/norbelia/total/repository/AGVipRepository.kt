/*
 * Sends VIP operations to AGVipApi: exchanging points for VIP, checking and claiming a one-day
 * trial VIP, reading Omni VIP info, creating paid VIP orders, and reading or consuming trial
 * quota. No method keeps state; each one is a single suspend call that returns the server
 * response. The no-argument constructor shares a default Retrofit service through
 * AGNetModule.serviceCache, under a key built from "default:", the base URL and the interface
 * name.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.HuaweiOneDayVip
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.bean.TrialConsumeResult
import com.norbelia.total.bean.TrialQuotaSnapshot
import com.norbelia.total.interfacee.net.AGVipApi
import com.norbelia.total.net.module.AGNetModule
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import javax.inject.Inject

/**
 * VIP 仓库。
 *
 * @param myAPi VIP Retrofit 接口
 */
class AGVipRepository @Inject constructor(
    private val myAPi: AGVipApi
) {
    /**
     * 积分兑换 VIP
     *
     * @param subject
     * @param level
     */
    suspend fun integralExchangeVip(
        appName: String,
        subject: String,
        level: Int
    ): NetResponse {
        // level is an Int here but a String in createVipOrder. Each method forwards level with its
        // own type.
        return myAPi.integralExchangeVip(
            appName,
            subject,
            level
        )
    }

    suspend fun isGetOneDayVip(): NetDataResponse<HuaweiOneDayVip> {
        return myAPi.isGetOneDayVip()
    }

    suspend fun getOneDayVipByTryOut(): NetResponse {
        return myAPi.getOneDayVipByTryOut()
    }

    /**
     * 查询 Omni 平台当前登录用户 VIP 信息。
     */
    suspend fun getOmniVipInfo(): NetDataResponse<OmniVipInfoResponse> {
        return myAPi.getOmniVipInfo()
    }

    /**
     * Takes the same seven fields as createIntegralOrder, with level in place of integral. They go
     * to the API in the order they are declared.
     */
    suspend fun createVipOrder(
        appName: String,
        level: String,
        type: String,
        payAppId: String,
        money: Double,
        subject: String,
        method: String
    ): NetDataResponse<CourseSkuCodeDetail> {
        return myAPi.createVipOrder(
            appName,
            level,
            type,
            payAppId,
            money,
            subject,
            method
        )
    }

    /** 查询当前用户试用额度 */
    suspend fun getTrialQuota(): NetDataResponse<TrialQuotaSnapshot> =
        myAPi.getTrialQuota()

    /** 消耗一次试用额度 */
    suspend fun consumeTrialQuota(
        subject: String = ""
    ): NetDataResponse<TrialConsumeResult> =
        myAPi.consumeTrialQuota(subject)

    constructor() : this(
        kotlin.run {
            val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
            val key = "default:" + baseUrl + ":" + AGVipApi::class.java.name
            val serviceCache = AGNetModule.serviceCache
            // Reuse the cached service for this base URL, creating it once if absent
            var service = serviceCache[key]
            if (service == null) {
                val created: Any = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGVipApi::class.java)
                service = created
                // When putIfAbsent finds an entry already stored, that entry replaces the new
                // instance, so every user of the key shares one service.
                val existing = serviceCache.putIfAbsent(key, created)
                if (existing != null) {
                    service = existing
                }
            }
            service as AGVipApi
        }
    )
}
