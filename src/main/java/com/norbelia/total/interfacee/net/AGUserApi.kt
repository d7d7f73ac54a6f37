/*
 * Declares the suspend Retrofit endpoints for accounts: email and phone registration, email login
 * and password reset, email codes, logout, profile edits, and binding to WeChat or other login
 * types. Every call returns a NetResponse or NetDataResponse envelope, and the WeChat
 * official-account bind QR code and bind status decode into data classes from this same package.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.V2LoginData
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AGUserApi {

    @FormUrlEncoded
    @POST("/api/v2/registerByEmail")
    suspend fun registerByEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("invite_code") inviteCode: String = ""
    ): NetResponse

    /**
     * If a caller omits the last two arguments, the form still carries area_code=86 and an empty
     * invite_code.
     */
    @FormUrlEncoded
    @POST("/api/v2/registerByPhone")
    suspend fun registerByPhone(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("area_code") areaCode: String = "86",
        @Field("invite_code") inviteCode: String = ""
    ): NetResponse

    @FormUrlEncoded
    @POST("/api/v2/loginByEmail")
    suspend fun loginByEmail(
        @Field("email") email: String,
        @Field("password") password: String
    ): NetDataResponse<V2LoginData>

    @FormUrlEncoded
    @POST("/api/v2/forgetPasswordByEmail")
    suspend fun forgetPasswordByEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): NetResponse

    /**
     * Both arguments are nullable, and Retrofit leaves a null field out of the form instead of
     * sending it empty.
     */
    @FormUrlEncoded
    @POST("/api/v2/sendEmailCode")
    suspend fun sendEmailCode(
        @Field("email") email: String?,
        @Field("type") type: String?
    ): NetResponse

    @GET("/api/v2/logout")
    suspend fun logout(): NetResponse


    @GET("/api/v2/userInfo")
    suspend fun userInfo(): NetDataResponse<AGV2UserInfo>

    /**
     * A PUT with no body: the new avatar key travels as the key query parameter, and a null key
     * drops that parameter.
     */
    @PUT("/api/v2/changeAvatar")
    suspend fun changeKey(@Query("key") qiniuKey: String?): NetResponse

    @PUT("/api/v2/changeNickname")
    suspend fun changeNickname(@Query("nickname") nickname: String?):NetResponse

    @GET("/api/v2/wechat/mp/bind-qrcode")
    suspend fun getWeChatMPBindQRCode(): NetDataResponse<AGWeChatMPQRCodeData>

    @GET("/api/v2/wechat/mp/bind-status")
    suspend fun getWeChatMPBindStatus(): NetDataResponse<AGWeChatMPBindStatusData>

    @POST("/api/v2/wechat/mp/unbind")
    suspend fun unbindWeChatMP(): NetResponse

    /**
     * If featureName is omitted, the form sends feature_name=vip_function.
     */
    @FormUrlEncoded
    @POST("/api/v2/wechat/mp/consume-free-unlock")
    suspend fun consumeWeChatMPFreeUnlock(
        @Field("feature_name") featureName: String = "vip_function"
    ): NetResponse

    /**
     * loginType is substituted into the path, so the default gives /api/v2/wechat/unbind, a
     * separate route from unbindWeChatMP's /api/v2/wechat/mp/unbind.
     */
    @POST("/api/v2/{loginType}/unbind")
    suspend fun unbindThirdParty(@Path("loginType") loginType: String = "wechat"): NetResponse

    /**
     * Unlike the other email calls, the map is sent as the request body rather than as form
     * fields.
     */
    @POST("/api/v2/bind-email")
    suspend fun bindEmail(@Body body: Map<String, String>): NetResponse
}
