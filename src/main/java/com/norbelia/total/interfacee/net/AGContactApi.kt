/*
 * Declares one GET that returns the QQ and WeChat contact details wrapped in NetDataResponse.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.QQWechat
import retrofit2.http.GET

interface AGContactApi {
    @GET("/api/v2/app/contact/getWechatAndQQ")
    suspend fun getQQAndWechat(): NetDataResponse<QQWechat>
}
