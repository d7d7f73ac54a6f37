/*
 * Declares the Retrofit endpoints for withdrawals: checking eligibility, binding a payout account,
 * applying for a withdrawal and listing past ones page by page.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.WithDrawCheck
import com.norbelia.total.bean.WithdrawHistory
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * bindAccount and withdraw send a free-form map as the JSON body, so the interface does not fix
 * their keys; callers must supply whatever fields the server expects.
 */
interface AGWithdrawApi {

    /**
     * 获取提现检查信息
     */
    @GET("/api/v2/withdraw/check")
    suspend fun check(): NetDataResponse<WithDrawCheck>

    /**
     * 绑定提现账户
     * @param hm 绑定信息
     */
    @POST("/api/v2/withdraw/bindV2")
    suspend fun bindAccount(
        @Body hm: HashMap<String, Any>
    ): NetResponse

    /**
     * 用户申请提现
     * @param hm 提现信息
     */
    @POST("/api/v2/withdraw/withdrawV2")
    suspend fun withdraw(
        @Body hm: HashMap<String, Any>
    ): NetResponse


    /**
     * 获取提现列表
     * @param page 页码
     */
    @GET("/api/v2/withdraw/listV2")
    suspend fun list(
        @Query("page") page: Int
    ): NetPaginationResponse<WithdrawHistory>
}
