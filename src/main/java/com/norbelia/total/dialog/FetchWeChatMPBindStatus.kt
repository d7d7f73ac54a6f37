/*
 * Requests the current WeChat MP bind status and returns the raw response on the caller's
 * dispatcher, leaving success checks to the caller.
 */
package com.norbelia.total.dialog

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGWeChatMPBindStatusData
import com.norbelia.total.net.api.BaseApi

private suspend fun fetchWeChatMPBindStatus(): NetDataResponse<AGWeChatMPBindStatusData> {
    return BaseApi.v2UserAPi.getWeChatMPBindStatus()
}
