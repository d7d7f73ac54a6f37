/*
 * Calls the consume-free-unlock API and returns its reply; exceptions reach the caller.
 */
package com.norbelia.total.ui.compose

import com.norbelia.total.bean.NetResponse
import com.norbelia.total.net.api.BaseApi

suspend fun consumeWeChatMPFreeUnlockResponse(): NetResponse {
    return BaseApi.v2UserAPi.consumeWeChatMPFreeUnlock()
}
