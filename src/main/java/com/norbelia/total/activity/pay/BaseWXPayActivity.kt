/*
 * Receives the result of a WeChat payment started elsewhere, reports it to the tracker and closes
 * itself. onCreate builds the WeChat API object from the configured app id and passes it the
 * launching intent, and onNewIntent does the same for later intents. The SDK then calls back onReq
 * or onResp. onResp ignores anything that is not a pay command. For a pay result it shows a toast
 * and finishes on cancel or failure, but on success it first asks the user view model for user
 * info and finishes only when that callback arrives.
 */
package com.norbelia.total.activity.pay

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.pay.AGPayUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AGVIpViewModel
import com.hjq.toast.Toaster
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
open class BaseWXPayActivity : Hilt_BaseWXPayActivity(), IWXAPIEventHandler {

    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    lateinit var api: IWXAPI

    val mVipViewModel by viewModels<AGVIpViewModel>()

    val mUserViewModel by viewModels<AGUserViewModel>()

    private val TAG = "AGWXPayEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    private fun initData() {
        // A null or empty app id creates no API object, handles no intent and never registers the
        // user observer.
        val weChatAppId = AGPayUtils.getWeChatAppId()
        if (weChatAppId.isNullOrEmpty()) {
            return
        }
        api = WXAPIFactory.createWXAPI(this, weChatAppId)
        api.handleIntent(intent, this)
        mUserViewModel.userLiveData.observe(this) { agv2UserInfo ->
            ignoreUserInfo(agv2UserInfo)
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent pointing at the newest payment result, and
        // handleIntent then dispatches that result to onResp.
        setIntent(intent)
        if (::api.isInitialized) {
            api.handleIntent(intent, this)
        }
    }

    override fun onReq(baseReq: BaseReq) {
        LL.e(TAG, "baseReq $baseReq")
    }

    override fun onResp(baseResp: BaseResp) {
        val payResp = baseResp as PayResp
        val resType = baseResp.type
        LL.e(TAG, " resType $resType")
        if (resType != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return
        }
        // extData carries whatever was attached when the payment was launched. It is logged as the
        // order id and sent with pay_success, with null replaced by an empty string.
        val order_id = payResp.extData
        LL.e(TAG, "order_id $order_id")
        LL.e(TAG, "prepayId ${payResp.prepayId}")
        LL.e(TAG, "returnKey ${payResp.returnKey}")
        LL.e(TAG, "errCode ${payResp.errCode}")

        // The outcome depends on errCode. User cancel and general error each show their own toast
        // and finish. Success waits for user info. Any other code only tracks pay_fail and
        // finishes without a toast.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL  -> {
                AppTracker.trackVipEvent(
                    "pay_cancel",
                    payChannel = "wechat",
                    immediate = true
                )
                Toaster.i(R.string.pay_cancel)
                finish()
            }


            BaseResp.ErrCode.ERR_COMM         -> {
                AppTracker.trackVipEvent(
                    "pay_fail",
                    payChannel = "wechat",
                    extraParams = mapOf("err_code" to baseResp.errCode),
                    immediate = true
                )
                Toaster.i(R.string.pay_failed)
                finish()
            }


            BaseResp.ErrCode.ERR_OK           -> {
                AppTracker.trackVipEvent(
                    "pay_success",
                    payChannel = "wechat",
                    extraParams = mapOf("order_id" to (payResp.extData ?: "")),
                    immediate = true
                )
                // The activity stays open until getUserInfo delivers user info; onPaySuccess then
                // shows the success toast and finishes.
                mUserViewModel.getUserInfo { agv2UserInfo -> onPaySuccess(this, agv2UserInfo) }
            }


            else                              -> {
                AppTracker.trackVipEvent(
                    "pay_fail",
                    payChannel = "wechat",
                    extraParams = mapOf("err_code" to baseResp.errCode),
                    immediate = true
                )
                finish()
            }
        }
    }

    companion object {
        private fun onPaySuccess(activity: BaseWXPayActivity, agv2UserInfo: AGV2UserInfo) {
            Toaster.i(R.string.pay_success)
            activity.finish()
        }

        private fun ignoreUserInfo(agv2UserInfo: AGV2UserInfo?) {

        }
    }

    private fun paySuccess(order_id: String) {

    }
}
