/*
 * Forwards login, bind and unbind requests to the injected AGWechatApi and returns its responses
 * unchanged. The only step it adds is normalizing the login type, so a blank value reaches the API
 * as "wechat". Nothing is kept between calls.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.BindAndLoginBean
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.interfacee.net.AGWechatApi
import javax.inject.Inject

class AGWechatRepository @Inject constructor(
    private val myAPi: AGWechatApi
) {

    /**
     * 登录或获取信息
     * @param loginType 登录类型，为空时使用 wechat
     */
    suspend fun loginOrGetInfo(
        loginType: String,
        code: String,
        qqOpenId: String,
        qqAccessToken: String,
        qqAppId: String,
        phoneToken: String = "",
        umAPPKey: String = ""
    ): NetDataResponse<BindAndLoginBean> {
        // Only loginType is passed by name; the other arguments go by position, so their order
        // must match the API's parameter list. A login type of "  " is sent as "wechat".
        return myAPi.loginOrGetInfo(
            loginType = loginType.ifBlank { "wechat" },
            code,
            qqOpenId,
            qqAccessToken,
            qqAppId,
            phoneToken,
            umAPPKey
        )
    }

    /**
     * 绑定
     * @param loginType 登录类型，为空时使用 wechat
     * @param imageUrl 头像地址
     * @param nickName 昵称
     */
    suspend fun bind(
        loginType: String,
        imageUrl: String,
        nickName: String,
        openid: String,
        unionid: String,
    ): NetDataResponse<V2LoginData> {
        // The same positional rule applies here, and openid and unionid are both strings, so
        // swapping them would still compile.
        return myAPi.bind(
            loginType = loginType.ifBlank { "wechat" },
            imageUrl,
            nickName,
            openid,
            unionid
        )
    }

    /**
     *  解绑
     *  @param loginType 登录类型，为空时使用 wechat
     */
    suspend fun unbind(loginType: String = "wechat"): NetResponse {
        // The default covers an omitted argument, and ifBlank also turns an explicit "" into
        // "wechat".
        return myAPi.unbind(loginType.ifBlank { "wechat" })
    }
}
