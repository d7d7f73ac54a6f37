/*
 * Handles callbacks from the WeChat SDK in this entry activity and turns a successful
 * authorization into an app login. onCreate builds the IWXAPI from the configured app id and
 * passes the launching intent to handleIntent, which calls back onReq or onResp. onNewIntent does
 * the same for later intents once api is set. For a SendAuth response with errCode 0, the code
 * goes to the VIP view model to log in, and user info is loaded after that. Every outcome ends by
 * finishing the activity.
 */
package com.norbelia.total.activity.login

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.pay.AGPayUtils
import com.norbelia.total.viewmodel.AGThirtyViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
open class BaseWXLoginEntryActivity : IWXAPIEventHandler, Hilt_BaseWXLoginEntryActivity() {

    private val TAG = "WXEntryActivity"
    lateinit var api: IWXAPI
    private val LOGIN_TYPE: String = "wechat"

    val mVipViewModel: AGThirtyViewModel by viewModels()

    val mUserViewmodel: AGUserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val weChatAppId = AGPayUtils.getWeChatAppId()
        // Without an app id the SDK cannot be created, so the activity closes before api is ever
        // assigned.
        if (weChatAppId.isNullOrEmpty()){
            finish()
            return
        }

        api = WXAPIFactory.createWXAPI(this, weChatAppId)

        val handle = api.handleIntent(this.intent, this)
        LL.e(TAG, "onCreate handled=${handle}")

        // If the intent was not handled, no callback will arrive to close the activity, so it
        // closes here.
        if (!handle){
            finish()
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // api stays unassigned when onCreate returned early for a missing app id, and reading it
        // then would throw.
        if (::api.isInitialized) {
            api.handleIntent(intent, this)
        }
    }


    // 收到微信的请求时仅记录日志
    override fun onReq(baseReq: BaseReq) {
        LL.e(TAG, "baseReq $baseReq");
    }

    // 发送结果返回，仅处理登录结果，其余情况直接关闭
    override fun onResp(baseResp: BaseResp) {
        LL.e(TAG, "onResp")
        val type = baseResp.type
        LL.e(TAG, " resType $type")

        when (type) {
            // 微信登录 (SendAuth)
            1 -> {
                val sendResp = baseResp as SendAuth.Resp;

                LL.e(TAG, "sendResp.errCode ${sendResp.errCode}")

                if (sendResp.errCode == 0) {
                    val code = sendResp.code

                    // User info is fetched only after the login call succeeds, and both its
                    // success and its failure close the screen.
                    mVipViewModel.loginOrGetInfo(this, LOGIN_TYPE, code, onLoginSuccess = {
                        mUserViewmodel.getUserInfoWithError({
                            // 登录成功
                            finish()
                        }, {
                            finish()
                        })
                    }, onLoginError = {
                        finish()
                    })
                } else {
                    finish()
                }
            }
            else ->{
                finish()
            }
        }
    }
}
