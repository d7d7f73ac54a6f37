/*
 * Drives account authentication through AGWechatRepository. bind, loginOrGetInfo and unbind each
 * send one request via launchNetRequest and pass the outcome to caller callbacks. When an
 * AGBaseActivity is given, its loading indicator is shown before the request and dismissed in both
 * the success and error branches. Each method turns a blank loginType into "wechat" first, and
 * uses that value in tracking events and writes it back into returned data. A returned token is
 * stored in TokenManager, while a response that needs third-party binding is posted on EventBus.
 * isSupportOneKeyLogin is only ever set to false by the shown methods.
 */
package com.norbelia.total.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.BindAndLoginBean
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.repository.AGWechatRepository
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

@HiltViewModel
class AGThirtyViewModel @Inject constructor(val mRepository: AGWechatRepository) :
    BaseNetViewModel(){
    private val TAG = "AGThirtyViewModel"

    /**
     * 是否支持一键登录
     */
    var isSupportOneKeyLogin = mutableStateOf(false)

    /**
     * 授权
     * @param loginType String（登录类型 wechat)
     * @param imageUrl String（头像）
     * @param nickName String（昵称）
     * @param openid String（微信openid）
     * @param unionid String（微信unionid）
     */
    fun bind(
        loginType: String,
        imageUrl: String,
        nickName: String,
        openid: String,
        unionid: String,
        onBindError: (String) -> Unit = {},
        onBindSuccess: (V2LoginData) -> Unit
    ) {
        // A blank type such as "" or "  " becomes "wechat". The success handler then overwrites
        // data.login.loginType with this value, so onBindSuccess always sees the type that was
        // actually sent.
        val safeLoginType = if (loginType.isBlank()) "wechat" else loginType
        launchNetRequest(
            request = { mRepository.bind(safeLoginType, imageUrl, nickName, openid, unionid) },
            onSuccess = { netResponse: NetDataResponse<V2LoginData> ->
                val data = netResponse.data
                data.login.loginType = safeLoginType
                onBindSuccess.invoke(data)
            },
            onError = { errCode, errMsg ->
                onNetRequestErr(errCode, errMsg)
                onBindError(errMsg)
            }
        )
    }

    /**
     * 初始化一键登录
     */
    fun initOneKeyLogin(context: Context, lifecycleOwner: LifecycleOwner) {
        // 默认不支持
        isSupportOneKeyLogin.value = false
    }

    /**
     * 登录或者创建用户
     * @param loginType String（登录类型 umeng wechat phone)
     * @param weChatCode String（微信code）
     * @param qqOpenId String（QQ openid）
     * @param qqAccessToken String（QQ accessToken）
     * @param qqAppId String（QQ appId）
     * @param phoneToken String（手机号token）
     * @param onLoginSuccess (String) -> Unit（登录成功接口）
     */
    fun loginOrGetInfo(
        activity: AGBaseActivity,
        loginType: String,
        weChatCode: String = "",
        qqOpenId: String = "",
        qqAccessToken: String = "",
        qqAppId: String = "",
        phoneToken: String = "",
        onLoginSuccess: (String) -> Unit,
        onLoginError: (() -> Unit)? = null
    ) {
        // This uses the same blank-to-"wechat" rule as bind. The value also labels every
        // AppTracker event of this attempt, so the start, success and failure events share one
        // type.
        val safeLoginType = if (loginType.isBlank()) "wechat" else loginType
        // Loading must be closed on every outcome, so both callbacks below call dismissLoading
        // first.
        activity.showLoading()
        AppTracker.trackAuthEvent("login_start", safeLoginType)
        launchNetRequest(
            request = {
                val umKey = UmUtils.getUmKey()
                mRepository.loginOrGetInfo(safeLoginType, weChatCode, qqOpenId, qqAccessToken, qqAppId, phoneToken,umKey)
            },
            onSuccess = { netResponse: NetDataResponse<BindAndLoginBean> ->
                activity.dismissLoading()
                val data = netResponse.data
                LL.e(TAG, "data: hasToken=${data.token != null}, needBind=${data.thirdParty != null}")
                if (data.token != null) {
                    // The token is saved before onLoginSuccess runs, so the callback can already
                    // rely on TokenManager holding it.
                    TokenManager.setToken(data.token)
                    AppTracker.trackAuthEvent("login_success", safeLoginType)
                    onLoginSuccess.invoke(data.token)
                }
                data.thirdParty?.let {
                    // The token branch and this branch are independent: a response carrying both
                    // runs both, and one carrying neither only dismisses loading. A blank
                    // loginType from the server is filled with the requested type, e.g. requesting
                    // "" yields "wechat" here.
                    if (it.loginType.isBlank()) it.loginType = safeLoginType
                    AppTracker.trackAuthEvent("oauth_success_need_bind", safeLoginType)
                    EventBus.getDefault().post(it)
                    // Only a wechat binding closes the calling activity; other types leave it open
                    // after the event is posted.
                    if (it.loginType == "wechat") {
                        activity.finish()
                    }
                }
            },
            onError = { errorCode, errorMsg ->
                activity.dismissLoading()
                AppTracker.trackAuthEvent("login_fail", safeLoginType, mapOf("msg" to errorMsg))
                Toaster.k(errorMsg)
                onLoginError?.invoke()
            }
        )
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * 一键登录
     */
    fun showOneKeyLogin(
        activity: AGBaseActivity,
        onLoginSuccess: (String) -> Unit
    ) {
        Toaster.k(activity.getString(R.string.one_key_loign_failed_please_check))
    }

    /**
     * 解绑
     * @param loginType String（登录类型 umeng wechat phone)
     * @param onSuccess () -> Unit（解绑成功回调）
     */
    fun unbind(
        activity: AGBaseActivity? = null,
        loginType: String = "wechat",
        onSuccess: () -> Unit = {},
        onError: ((errorCode: Int, errorMsg: String) -> Unit)? = null
    ) {

        // ifBlank applies the same blank-to-"wechat" rule. activity is optional, so loading is
        // only shown and dismissed when one is passed.
        val safeLoginType = loginType.ifBlank { "wechat" }

        activity?.showLoading()

        launchNetRequest(
            request = {
                mRepository.unbind(safeLoginType)
            },
            onSuccess = {
                activity?.dismissLoading()
                AGV2UserUtils.getLoginParams()?.apply {
                    // Whatever safeLoginType was, the stored wechat flags and identifiers are
                    // reset and saved back. Nothing is saved when getLoginParams returns null.
                    is_bind_wechat = false
                    wechat_bound = false
                    wechat_openid = ""
                    wechat_nickname = ""
                    AGV2UserUtils.saveLoginParams(this)
                }
                onSuccess.invoke()
            },
            onError = { errorCode, errorMsg ->
                activity?.dismissLoading()
                if (errorMsg.isNotEmpty()) {
                    // An empty message skips the Toaster call, but onError still receives the code
                    // and message.
                    Toaster.k(errorMsg)
                }
                onError?.invoke(errorCode, errorMsg)
            }
        )
    }
}
