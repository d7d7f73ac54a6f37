/*
 * Sends one text-to-speech request to either the VIP-free or the points-charging endpoint, logging
 * the text length first.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.tts.AGTTSSynthesizeRequest
import com.norbelia.total.bean.tts.AGTTSSynthesizeResponse
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.LL

suspend fun handleActionReadTextResponse(
    model: AGTTSViewModel,
    isVipFree: Boolean,
    textToRead: String,
    req: AGTTSSynthesizeRequest
):NetDataResponse<AGTTSSynthesizeResponse> = if (isVipFree) {
    LL.e(
        model.TAG,
        "走会员免费通道 (/tts/vip-synthesize): length=${textToRead.length}"
    )
    BaseApi.tTSApi.vipSynthesize(req)
} else {
    LL.e(
        model.TAG,
        "走积分扣费通道 (/tts/points-synthesize): length=${textToRead.length}"
    )
    BaseApi.tTSApi.pointsSynthesize(req)
}
