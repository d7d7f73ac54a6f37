/*
 * Declares the Retrofit endpoints for account sign-in: SMS and email codes, phone and email
 * registration, code and password login, phone binding, and two QR scan-login flows. Each method
 * is a suspend function. Retrofit returns the parsed body on success and throws when the HTTP call
 * fails. Form methods send @Field values URL-encoded, query methods append to the URL, and map
 * bodies go through the Retrofit instance's converter. Kotlin default arguments are filled in at
 * the call site, so an omitted app key is computed again on every call.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AppScanCheckData
import com.norbelia.total.bean.AppScanCreateData
import com.norbelia.total.bean.AppScanScannedResult
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.SendVerifyCodeData
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.bean.WeChatScanCheckData
import com.norbelia.total.bean.WeChatScanCreateData
import com.norbelia.total.utils.PackageMappingUtils
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AGBottomApi {

    /**
     * The flags are form strings. Unless the caller overrides them, force_sms goes out as "0" and
     * prefer_wechat as "1".
     */
    @FormUrlEncoded
    @POST("api/v2/sendSms")
    suspend fun getSms(
        @Field("phone") phone: String,
        @Field("area_code") areaCode: String,
        @Field("channel") channel: String,
        @Field("force_sms") forceSms: String = "0",
        @Field("prefer_wechat") preferWechat: String = "1",
    ): NetDataResponse<SendVerifyCodeData>

    @FormUrlEncoded
    @POST("api/v2/forgetPasswordByEmail")
    suspend fun forgetPasswordByEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String,
    ): NetResponse

    /**
     * area_code defaults to "86" and invite_code to an empty string. An empty field is still sent
     * as invite_code= because Retrofit skips only null fields.
     */
    @FormUrlEncoded
    @POST("api/v2/registerByPhone")
    suspend fun registerByPhone(
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("area_code") areaCode: String = "86",
        @Field("invite_code") inviteCode: String = "",
    ): NetResponse

    @FormUrlEncoded
    @POST("api/v2/sendEmailCode")
    suspend fun sendEmailCode(
        @Field("email") email: String,
        @Field("type") type: String = "register"
    ): NetResponse

    /**
     * The phone goes under the form key phone_number here, while getSms and sendWechatMpCode use
     * phone.
     */
    @FormUrlEncoded
    @POST("api/v2/login")
    suspend fun login(
        @Field("phone_number") phone: String,
        @Field("code") code: String,
        @Field("area_code") areaCode: String,
        @Field("invite_code") inviteCode: String = "",
    ): NetDataResponse<V2LoginData>

    @FormUrlEncoded
    @POST("api/v2/loginByPwd")
    suspend fun loginByPwd(
        @Field("phone_number") phone: String,
        @Field("password") password: String,
        @Field("area_code") areaCode: String,
    ): NetDataResponse<V2LoginData>

    @FormUrlEncoded
    @POST("api/v2/registerByEmail")
    suspend fun registerByEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("code") code: String,
        @Field("invite_code") inviteCode: String = "",
    ): NetResponse

    /**
     * This path has a leading slash, so Retrofit resolves it from the host root and drops any path
     * in the base URL. The other paths in this interface are relative to the base URL. The map is
     * the request body, not form fields.
     */
    @POST("/api/v2/bind-phone")
    suspend fun bindPhone(@Body body: Map<String, String>): NetResponse

    @FormUrlEncoded
    @POST("api/v2/wechat/mp/send-code")
    suspend fun sendWechatMpCode(
        @Field("phone") phone: String,
        @Field("area_code") areaCode: String = "86",
        @Field("channel") channel: String = "login",
    ): NetDataResponse<SendVerifyCodeData>

    @GET("api/v2/wechat/scan/check")
    suspend fun checkWechatScanSession(
        @Query("scene_id") sceneId: String,
    ): NetDataResponse<WeChatScanCheckData>

    /**
     * When omitted, appKey is computed by PackageMappingUtils.getAppKey() at call time. It is sent
     * as a query value on a POST with no body.
     */
    @POST("api/v2/wechat/scan/create")
    suspend fun createWechatScanSession(
        @Query("app_key") appKey: String = PackageMappingUtils.getAppKey(),
    ): NetDataResponse<WeChatScanCreateData>

    /**
     * Map bodies carry free-form keys, so nothing on the client checks the key names. A misspelt
     * key only shows up in the server's reply.
     */
    @POST("api/v2/wechat/scan/verify-code")
    suspend fun verifyWechatScanCode(
        @Body body: Map<String, String>,
    ): NetDataResponse<WeChatScanCheckData>

    /**
     * The result is typed NetDataResponse<Any>, so the converter leaves its data untyped and the
     * caller must not expect a bean.
     */
    @POST("api/v2/app/scan/confirm")
    suspend fun confirmAppScan(
        @Body body: Map<String, String>,
    ): NetDataResponse<Any>

    @GET("api/v2/app/scan/check")
    suspend fun checkAppScanSession(
        @Query("ticket") ticket: String,
    ): NetDataResponse<AppScanCheckData>

    @POST("api/v2/app/scan/cancel")
    suspend fun cancelAppScan(
        @Body body: Map<String, String>,
    ): NetDataResponse<Any>

    /**
     * All three query values have defaults. app_name is still sent as an empty value when omitted,
     * since Retrofit drops only null query values.
     */
    @POST("api/v2/app/scan/create")
    suspend fun createAppScanSession(
        @Query("client_type") clientType: String = "app",
        @Query("app_key") appKey: String = PackageMappingUtils.getAppKey(),
        @Query("app_name") appName: String = "",
    ): NetDataResponse<AppScanCreateData>

    @POST("api/v2/app/scan/scanned")
    suspend fun reportAppScanned(
        @Body body: Map<String, String>,
    ): NetDataResponse<AppScanScannedResult>
}
