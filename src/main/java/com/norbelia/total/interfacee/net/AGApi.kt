/*
 * Retrofit suspend endpoints for admin parameters, the market URL, package mappings and all
 * package names, each wrapped in NetDataResponse. The paths start with a slash, so they resolve
 * from the root of the base URL's host.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AGPackageNames
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.AppPackageMapping
import com.norbelia.total.bean.NetDataResponse

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AGApi {

    @GET("/api/v2/admin/params")
    suspend fun netWorkParams(
    ): NetDataResponse<AdminParams>

    /**
     * Retrofit skips only null query values, so the empty-string defaults are still sent as
     * package_name= and app_key=.
     */
    @GET("/api/v2/admin/other/params")
    suspend fun networkOtherParams(
        @Query("package_name") packageName: String = "",
        @Query("app_key") appKey: String = "",
        @Query("platform") platform: String = "android",
    ): NetDataResponse<AdminParams>

    @GET("/api/v2/market/url")
    suspend fun getMarketUrl(
    ): NetDataResponse<String>

    @GET("/api/v2/packageMappings/platform/{platform}")
    suspend fun packageMappings(
        @Path("platform") platform: String = "android"
    ): NetDataResponse<AppPackageMapping>

    @GET("/api/v1/admin/app/admin/allPackageName")
    suspend fun getAllPackAgeNames(): NetDataResponse<List<AGPackageNames>>
}
