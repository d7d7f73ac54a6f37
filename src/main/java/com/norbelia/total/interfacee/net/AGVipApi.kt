/*
 * Declares the suspend Retrofit endpoints for membership: checking and claiming the one-day trial
 * VIP, creating a paid order, exchanging points, reading membership info, and reading and
 * consuming the trial quota. Paths without a leading slash resolve under the base URL's path,
 * while createOrder's leading slash resolves from the host root.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.HuaweiOneDayVip
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.bean.TrialConsumeResult
import com.norbelia.total.bean.TrialQuotaSnapshot
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AGVipApi {
    /**
     * The data type is nullable, so a successful envelope may carry no one-day VIP record.
     */
    @GET("api/v2/vip/isGetOneDayVipV2")
    suspend fun isGetOneDayVip(): NetDataResponse<HuaweiOneDayVip>

    /**
     * A POST with no parameters or body, whose outcome shows only in the NetResponse envelope.
     */
    @POST("api/v2/vip/getOneDayVipByTryOut")
    suspend fun getOneDayVipByTryOut(): NetResponse

    /**
     * 创建VIP订单
     *
     * app_name 应用名称
     * level vip类型
     * type 订单类型
     * pay_app_id 支付 appid
     * money 金额
     * subject 订单主题
     * method 支付方式
     */
    @POST("/api/v2/vip/createOrder")
    suspend fun createVipOrder(
        @Query("app_name") appName: String,
        @Query("level") level: String,
        @Query("type") type: String,
        @Query("pay_app_id") payAppId: String,
        @Query("money") money: Double,
        @Query("subject") subject: String,
        @Query("method") method: String
    ): NetDataResponse<CourseSkuCodeDetail>

    /**
     * 积分兑换会员请求
     * @param appName 应用名称
     * @param subject 订单主题
     * @param level 会员等级
     */
    @POST("api/v2/vip/integralExchangeVip")
    suspend fun integralExchangeVip(
        @Query("app_name") appName: String,
        @Query("subject") subject: String,
        @Query("level") level: Int
    ): NetResponse

    /**
     * Omni 会员信息
     */
    @GET("api/v2/vip/omni/info")
    suspend fun getOmniVipInfo(): NetDataResponse<OmniVipInfoResponse>

    // ==================== Try-Out Trial Quota ====================

    @GET("api/v2/vip/trialQuota")
    suspend fun getTrialQuota(): NetDataResponse<TrialQuotaSnapshot>

    /**
     * Unlike getTrialQuota, which only reads the snapshot, this is a POST whose subject travels in
     * the query string; if the caller omits subject, it is sent as an empty value.
     */
    @POST("api/v2/vip/consumeTrial")
    suspend fun consumeTrialQuota(
        @Query("subject") subject: String = ""
    ): NetDataResponse<TrialConsumeResult>
}
