/*
 * Declares the Retrofit endpoints for account security: changing email, phone and password,
 * setting or recovering a password, deleting the account, checking whether a phone is registered
 * and unbinding a third-party login. Most calls post a string map as the body and get back only a
 * status response.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.CheckPhoneExistResponse
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AccountAndSafeApi {

    /**
     * 修改邮箱号接口
     * @param body 参数
     */
    @PUT("/api/v2/modifyEmail")
    suspend fun modifyEmail(
        @Body body: Map<String, String>
    ): NetResponse

    /**
     * 修改手机号接口
     * @param body 参数
     */
    @PUT("/api/v2/modifyPhone")
    suspend fun modifyPhone(
        @Body body: Map<String, String>
    ): NetResponse

    /**
     * 修改密码接口
     * @param body 参数
     */
    @POST("/api/v2/changePassword")
    suspend fun changePassword(
        @Body body: Map<String, String>
    ): NetResponse

    /**
     * 设置密码接口
     * @param body 参数
     */
    @POST("/api/v2/setPwd")
    suspend fun setPwd(
        @Body body: Map<String, String>
    ): NetResponse


    /**
     * 注销账号接口
     */
    @DELETE("/api/v2/deleteAccount")
    suspend fun deleteAccount(): NetResponse

    /**
     * Like the other mutating calls here, the field names live in the caller's map and are not
     * checked by this interface.
     */
    @POST("/api/v2/forgetPassword")
    suspend fun forgetPassword(
        @Body body: Map<String, String>
    ): NetResponse

    /**
     * This is the only call here that returns a typed payload; the phone number is sent in the
     * query string rather than in a body.
     */
    @GET("/api/v2/checkPhoneExist")
    suspend fun checkPhoneExist(
        @Query("phone")
        phone: String
    ): NetDataResponse<CheckPhoneExistResponse>

    /**
     * This is the same path and default as AGWechatApi.unbind, so both interfaces reach one server
     * action.
     */
    @POST("/api/v2/{loginType}/unbind")
    suspend fun unbindThirdParty(
        @Path("loginType")
        loginType: String = "wechat"
    ): NetResponse


}
