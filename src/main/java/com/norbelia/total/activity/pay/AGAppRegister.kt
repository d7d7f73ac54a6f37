/*
 * WeChat's refresh receiver (action com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP): when
 * WeChat starts or refreshes, it registers this app again under the configured WeChat app id, so
 * later login and pay requests reach WeChat. Apps declare a subclass in their wxapi package.
 */
package com.norbelia.total.activity.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norbelia.total.utils.pay.AGPayUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class AGAppRegister : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        WXAPIFactory.createWXAPI(context, null).registerApp(AGPayUtils.getWeChatAppId())
    }
}
