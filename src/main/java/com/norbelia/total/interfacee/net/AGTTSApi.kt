package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.tts.AGTTSConfigResponse
import com.norbelia.total.bean.tts.AGTTSSynthesizeRequest
import com.norbelia.total.bean.tts.AGTTSSynthesizeResponse
import com.norbelia.total.bean.tts.AGTimbreBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 在线 TTS 服务 API
 */
interface AGTTSApi {

    /**
     * 获取 TTS 配置
     */
    @Headers("Domain-Name: api_domain_go")
    @GET("/tts/config")
    suspend fun getConfig(): NetDataResponse<AGTTSConfigResponse>

    /**
     * 在线合成
     */
    @Headers("Domain-Name: api_domain_go")
    @POST("/tts/synthesize")
    suspend fun synthesize(
        @Body request: AGTTSSynthesizeRequest,
    ): NetDataResponse<AGTTSSynthesizeResponse>

    /**
     * VIP 合成
     */
    @Headers("Domain-Name: api_domain_go")
    @POST("/tts/vip-synthesize")
    suspend fun vipSynthesize(
        @Body request: AGTTSSynthesizeRequest,
    ): NetDataResponse<AGTTSSynthesizeResponse>

    /**
     * 积分兑换合成
     */
    @Headers("Domain-Name: api_domain_go")
    @POST("/tts/points-synthesize")
    suspend fun pointsSynthesize(
        @Body request: AGTTSSynthesizeRequest,
    ): NetDataResponse<AGTTSSynthesizeResponse>

    /**
     * 音色列表
     * type 默认为 2
     */
    @Headers("Domain-Name: api_domain_go")
    @GET("/tts/timbre/{type}")
    suspend fun getTimbreList(
        @Path("type") type: Int = 2,
    ): NetDataResponse<AGTimbreBean>
}
