/*
 * Starts in-app purchases and VIP prompts. The payment app IDs are read from channel parameters on
 * every access and fall back to built-in constants when a parameter is empty. pay records an
 * invoke_pay tracking event and then dispatches on type: 1 hands the order to AliPay, and 2 checks
 * that WeChat is installed, then either opens an external H5 page or hands the order to WechatPay.
 * showVipTips and showVipDialog prompt non-VIP users with a dialog that tracks each choice and
 * opens the VIP page.
 */
package com.norbelia.total.utils.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.ads.PlatformAdsUtils
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGChannelParamsUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.viewmodel.AGUserViewModel
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URLEncoder

object AGPayUtils {

    private const val TAG = "AGPayUtils"

    const val PAY_WECHAT_DEFAULT_APP_ID = "YOUR_WECHAT_APP_ID"
    const val PAY_ALI_DEFAULT_APP_ID = "YOUR_ALIPAY_APP_ID"


    /** Function forms of [weChatAppId] and [aliPayAppId], as most callers ask them. */
    @JvmName("weChatAppIdValue")
    fun getWeChatAppId(): String = weChatAppId

    @JvmName("aliPayAppIdValue")
    fun getAliPayAppId(): String = aliPayAppId

    val aliPayAppId: String
        get() {
            // The value is read fresh on each access rather than cached, so a channel parameter
            // loaded later takes effect on the next read.
            var aliPayAppId = AGChannelParamsUtils.getParams("pay_alipay_app_id")
            if (TextUtils.isEmpty(aliPayAppId)) {
                aliPayAppId = PAY_ALI_DEFAULT_APP_ID
            }
            return aliPayAppId
        }


    val weChatAppId: String
        get() {
            var weChatAppId = AGChannelParamsUtils.getParams("pay_wechat_app_id")
            if (TextUtils.isEmpty(weChatAppId)) {
                weChatAppId = PAY_WECHAT_DEFAULT_APP_ID
            }
            return weChatAppId
        }


    fun isConfigAppPay(): Boolean {
        return weChatAppId.isNotEmpty() || aliPayAppId.isNotEmpty()
    }

    fun isWeChatInstalled(context: Context): Boolean {
        // 优先走微信 SDK 判断
        try {
            // Any exception from the SDK, as well as a false answer, falls through to the package
            // lookup below.
            val api = WXAPIFactory.createWXAPI(context.applicationContext, weChatAppId, false)
            if (api.isWXAppInstalled) return true
        } catch (e: Throwable) {
        }

        // 兜底：包名存在性判断
        val pm = context.packageManager
        return try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            pm.getPackageInfo("com.tencent.mm", 0); true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * type 1 means Alipay and 2 means WeChat; any other value only records the tracking event.
     */
    fun pay(activity: Activity, orderInfo: CourseSkuCodeDetail, type: Int, userViewModel: AGUserViewModel) {
        AppTracker.trackVipEvent(
            "invoke_pay",
            payChannel = if (type == 1) "alipay" else "wechat",
            extraParams = mapOf("order_id" to (orderInfo.prepay_id.takeIf { it.isNotEmpty() } ?: orderInfo.courseSkuCode)),
            immediate = true
        )
        when (type) {
            1 -> {
                AliPay(activity, userViewModel).pay(orderInfo)
            }

            2 -> {
                if (!isWeChatInstalled(activity)) {
                    Toaster.i(R.string.wechat_no_install)
                    return
                }
                // A non-empty h5_url means the order is paid through a web page instead of the
                // SDK. The URL is URL-encoded into the query of a hosted redirect page, whose host
                // differs in debug builds, and that page is opened externally.
                if (orderInfo.h5_url.isNotEmpty()) {
                    val redirectUrl =
                        "https://www.paysite.example/#/pay/wechat/h5?h5_url=" + URLEncoder.encode(
                            orderInfo.h5_url,
                            "UTF-8"
                        )

                    var finalUrl = redirectUrl
                    if (AGBase.mDebug) {
                        finalUrl = "https://t-www.paysite.example/#/pay/wechat/h5?h5_url=" +
                                URLEncoder.encode(orderInfo.h5_url, "UTF-8")
                    }

                    LL.e(TAG, "redirectUrl = $finalUrl")
                    AGWebPageUtils.openExternalUrl(activity, finalUrl)
                } else {
                    WechatPay(activity).pay(orderInfo)
                }
            }
        }
    }

    fun showVipTips(mActivity: Activity) {
        val userHelperViewManager = AGVipUtils

        // Only users who are not VIP and for whom ads are not restricted see the prompt.
        if (userHelperViewManager.isVip().not() && !PlatformAdsUtils.isAdRestricted()) {
            // Posting to the UI thread lets callers invoke this from background threads, since the
            // dialog must be shown on the main thread.
            mActivity.runOnUiThread {
                showVipDialog(mActivity)
            }
        }
    }

    fun showVipDialog(mActivity: Activity) {

        AppTracker.trackVipEvent(
            eventName = "dialog_enter",
            extraParams = mapOf("from" to "showVipTips")
        )

        MessageDialog.show(
            mActivity.getString(R.string.vip_function),
            mActivity.getString(R.string.member_to_advertise),
            mActivity.getString(R.string.ok)
        ).apply {
            setOkButton(OnDialogButtonClickListener<MessageDialog> { others, v ->
                AppTracker.trackVipEvent(
                    eventName = "dialog_click_open",
                    extraParams = mapOf("from" to "showVipTips")
                )
                AGSettingPageUtils.openVip(mActivity)
                others.dismiss()
                false
            })
            setCancelButton(mActivity.getString(R.string.ui_cancel)) { dialog, v ->
                AppTracker.trackVipEvent(
                    eventName = "dialog_cancel",
                    extraParams = mapOf("from" to "showVipTips")
                )
                dialog.dismiss()
                false
            }
        }
    }

}
