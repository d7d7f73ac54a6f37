/*
 * Declares the points endpoints: adding and reducing a balance, paging the history, reading
 * totals, and creating a paid order for points. Every parameter is a query value, so the POSTs
 * send no body.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.IntegralHistory
import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import retrofit2.http.GET
import retrofit2.http.POST

interface AGIntegralApi {

    /**
     * The amount and the subject go as query values. integralReduce below takes the same pair on a
     * different path.
     */
    @POST("api/v2/integral/addIntegral")
    suspend fun integralAdd(
        @retrofit2.http.Query("fraction") fraction: Long,
        @retrofit2.http.Query("subject") subject: String
    ): NetResponse

    @POST("api/v2/integral/reduceIntegral")
    suspend fun integralReduce(
        @retrofit2.http.Query("fraction") fraction: Long,
        @retrofit2.http.Query("subject") subject: String
    ): NetResponse

    /**
     * page and size go as query values, and the history comes back as a plain list inside
     * NetDataResponse.
     */
    @GET("api/v2/integral/historyList")
    suspend fun integralHistoryList(
        @retrofit2.http.Query("page") page: Int,
        @retrofit2.http.Query("size") size: Int
    ): NetDataResponse<List<IntegralHistory>>


    @GET("api/v2/integral/getInfo")
    suspend fun integralRank(): NetDataResponse<IntegralTotal>

    /**
     * money is a Double, so Retrofit sends its toString form. For example, 6.0 goes out as "6.0",
     * not "6" or "6.00".
     */
    @POST("api/v2/integral/createOrder")
    suspend fun createIntegralOrder(
        @retrofit2.http.Query("app_name") appName: String,
        @retrofit2.http.Query("integral") integral: Long,
        @retrofit2.http.Query("type") type: String,
        @retrofit2.http.Query("pay_app_id") payAppId: String,
        @retrofit2.http.Query("money") money: Double,
        @retrofit2.http.Query("subject") subject: String,
        @retrofit2.http.Query("method") method: String,
    ): NetDataResponse<CourseSkuCodeDetail>
}
