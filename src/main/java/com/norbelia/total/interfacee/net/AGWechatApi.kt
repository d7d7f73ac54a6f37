/*
 * Declares the Retrofit endpoints that log in, bind and unbind third-party accounts on the v2 API,
 * with the provider chosen by the loginType path segment. Each call is a suspend function that
 * returns the server's response wrapper.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.BindAndLoginBean
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.V2LoginData
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AGWechatApi {

    /**
     * One endpoint serves every provider, and each provider's credentials go as query parameters.
     * The WeChat code and the three QQ fields have no defaults, so every caller must pass them;
     * the phone, key and Apple fields are optional.
     */
    @POST("/api/v2/{loginType}/thirdParty/loginOrGetInfo")
    suspend fun loginOrGetInfo(
        @Path("loginType")
        loginType :String,
        @Query("wechat_code")
        code:String,
        @Query("qq_openid")
        qqOpenId:String,
        @Query("qq_access_token")
        qqAccessToken : String,
        @Query("qq_app_id")
        qqAppId:String,
        @Query("phone_token")
        phoneToken : String = "",
        @Query("um_key")
        umAPPKey : String = "",
        @Query("apple_identity_token")
        appleIdentityToken : String = "",
        @Query("apple_user_id")
        appleUserId : String = ""
    ) : NetDataResponse<BindAndLoginBean>

    /**
     * This uses the same path as AccountAndSafeApi.unbindThirdParty, and both default to the
     * wechat segment.
     */
    @POST("/api/v2/{loginType}/unbind")
    suspend fun unbind(
        @Path("loginType")
        loginType :String = "wechat"
    ) : NetResponse

    /**
     * The profile fields travel as query parameters even though this is a POST, and the reply
     * carries V2LoginData rather than BindAndLoginBean.
     */
    @POST("/api/v2/{loginType}/bind")
    suspend fun bind(@Path("loginType")
                     loginType: String,
                     @Query("image_url")
                     imageUrl: String,
                     @Query("nickname")
                     nickName: String,
                     @Query("openid")
                     openid: String,
                     @Query("unionid")
                     unionid: String
        ):NetDataResponse<V2LoginData>
}
