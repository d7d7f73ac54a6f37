/*
 * Sends a WeChat Pay request for one order through the WeChat SDK. pay creates and registers the
 * IWXAPI client with the configured app ID and confirms that WeChat is installed. It then builds
 * and sends the PayReq on a new background thread through the companion method, which reaches the
 * client through the instance it is given.
 */
package com.norbelia.total.utils.pay

import android.app.Activity
import com.norbelia.total.R
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.interfacee.IAppPay
import com.norbelia.total.utils.LL
import com.hjq.toast.Toaster
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WechatPay(activity: Activity) : IAppPay {
    val mActivity: Activity
    /**
     * This is assigned only in pay, before the sending thread starts, so the thread always sees an
     * initialized client.
     */
    private lateinit var api: IWXAPI
    private val TAG = "WechatPay"

    init {
        mActivity = activity
    }

    private fun checkWeChatInstall(): Boolean {
        // The isInitialized check keeps this from throwing if it is called before pay has created
        // the client.
        return ::api.isInitialized && api.isWXAppInstalled
    }

    override fun result() {
    }

    override fun pay(courseSkuCodeDetail: CourseSkuCodeDetail) {
        val wechatAppId = AGPayUtils.weChatAppId
        // An empty configured app ID skips the SDK entirely and only shows a configuration-failure
        // toast.
        if (wechatAppId.isNotEmpty()) {
            api = WXAPIFactory.createWXAPI(mActivity, wechatAppId, false)
            api.registerApp(wechatAppId)

            if (!checkWeChatInstall()) {
                Toaster.i(R.string.wechat_no_install)
                return
            }

            val runnable = Runnable {
                sendWeChatPayRequest(
                    wechatAppId,
                    courseSkuCodeDetail,
                    this@WechatPay
                )
            }
            // The request is built and sent on a new thread rather than on the caller's thread.
            Thread(runnable).start()
        } else {
            Toaster.i(R.string.wechat_config_faield)
        }
    }

    companion object {

        fun sendWeChatPayRequest(
            wechatAppId: String,
            courseSkuCodeDetail: CourseSkuCodeDetail,
            wechatPay: WechatPay
        ) {
            // Every PayReq field except appId is copied from the order detail. So mch_id,
            // prepay_id, nonce_str, timestamp, package_value and sign must all arrive already
            // prepared with the order.
            val req = PayReq()
            req.appId = wechatAppId
            req.partnerId = courseSkuCodeDetail.mch_id
            req.prepayId = courseSkuCodeDetail.prepay_id
            req.nonceStr = courseSkuCodeDetail.nonce_str
            req.timeStamp = courseSkuCodeDetail.timestamp
            req.packageValue = courseSkuCodeDetail.package_value
            req.sign = courseSkuCodeDetail.sign
            LL.e(wechatPay.TAG, "req.appId" + req.appId)
            LL.e(wechatPay.TAG, "req.partnerId" + req.partnerId)
            LL.e(wechatPay.TAG, "req.prepayId" + req.prepayId)
            LL.e(wechatPay.TAG, "req.nonceStr" + req.nonceStr)
            LL.e(wechatPay.TAG, "req.timeStamp" + req.timeStamp)
            LL.e(wechatPay.TAG, "req.packageValue" + req.packageValue)
            LL.e(wechatPay.TAG, "req.sign" + req.sign)

            wechatPay.api.sendReq(req)
        }
    }
}
