/*
 * Fetches the active banners for a position and platform, which default to home and android.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.BannerBean
import com.norbelia.total.bean.NetDataResponse

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 获取当前启用的 Banner 列表
 */
interface AGBannerApi {

    /**
     * With no leading slash, this path resolves relative to the base URL's path.
     */
    @GET("api/v2/banners")
    suspend fun getActiveBanners(
        @Query("position") position: String = "home",
        @Query("platform") platform: String = "android"
    ): NetDataResponse<List<BannerBean>>
}
