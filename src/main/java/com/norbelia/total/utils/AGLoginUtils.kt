/*
 * Gathers the app's login entry points and decides which sign-in routes are offered from the
 * remote network parameters and channel settings. WeChat login goes through the native SDK
 * authorization request when WeChat is installed and configured, and falls back to the QR-code
 * login sheet otherwise. Email, SMS, registration and binding all hand off to AGBottomDialogUtils
 * bottom sheets. The set-password prompt is throttled through the shared lastPromptTime field, and
 * findActivity turns any Context into the FragmentActivity the sheets need.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.activity.SetPasswordActivity
import com.norbelia.total.bean.ThirdParty
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.bottomsheet.LoginMode
import com.norbelia.total.utils.click.FastClickUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.hjq.toast.Toaster
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object AGLoginUtils {

    private const val TAG = "AGLoginUtils"
    /**
     * Time in epoch milliseconds of the last set-password dialog actually shown; it starts at 0
     * and is shared by every caller of this object.
     */
    private var lastPromptTime: Long = 0L

    /**
     * Rejects repeat taps first. When no FragmentActivity can be found in the context chain, it
     * shows the not-installed toast even though the real cause is the missing activity.
     */
    fun bindWechat(context: Context, onBindSuccess: (() -> Unit)? = null) {
        if (!FastClickUtils.validClick()) {
            Toaster.i(R.string.click_fast)
            return
        }
        val activity = context.findActivity()
        if (activity == null) {
            Toaster.i(R.string.just_wechat_not_install)
            return
        }
        AGBottomDialogUtils.showBindWechat(activity) {
            onBindSuccess?.invoke()
        }
    }

    /**
     * Prefers the native SDK flow. Otherwise it opens the QR-code sheet, which needs a
     * FragmentActivity, so a context without one ends in a toast.
     */
    fun loginWechat(context: Context, onLoginSuccess: (() -> Unit)? = null) {
        if (isSupportWechatNativeLogin(context)) {
            loginWechatNative(context, onLoginSuccess)
            return
        }
        val activity = context.findActivity()
        if (activity != null) {
            loginWechatScan(activity, onLoginSuccess)
        } else {
            Toaster.i(R.string.just_wechat_not_install)
        }
    }

    fun isSupportWechatLogin(): Boolean {
        val netWorkParams = AnGuoParams.netWorkParams ?: return false
        // Channel packages also need a usable WeChat app id: an empty id or that fixed literal
        // turns login off, whatever supportWechatLogin says. With no network parameters loaded at
        // all, the method returns false.
        if (AGChannelParamsUtils.isChannelPackageName() &&
            (netWorkParams.pay_wechat_app_id.isNullOrEmpty() ||
                netWorkParams.pay_wechat_app_id == "WECHAT_APP_ID_PLACEHOLDER")
        ) {
            return false
        }
        return netWorkParams.supportWechatLogin
    }

    fun isSupportWechatNativeLogin(context: Context): Boolean {
        return isSupportWechatLogin() && isWeChatInstalled(context)
    }

    fun isSupportWechatScanLogin(): Boolean {
        return isSupportWechatLogin()
    }

    /**
     * Returns false when WeChat is absent or the SDK throws, so callers never see an exception.
     */
    fun openWeChatApp(context: Context): Boolean {
        return try {
            val api = WXAPIFactory.createWXAPI(context, AGPayUtils.getWeChatAppId(), false)
            if (api.isWXAppInstalled) {
                api.openWXApp()
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun isSupportQQLogin(): Boolean {
        val appId = getQQAppId()
        // These checks run on the id after getQQAppId has stripped its prefix, so they test the
        // stripped value.
        if (TextUtils.isEmpty(appId) || appId == "tencent" || appId.startsWith("tencentnull") || appId == "null") {
            return false
        }
        if (AGChannelParamsUtils.isChannelPackageName() &&
            TextUtils.isEmpty(AnGuoParams.netWorkParams?.qq_hulian_app_id)
        ) {
            return false
        }
        return true
    }

    fun login(activity: FragmentActivity, onLoginSuccess: () -> Unit, isAgree: Boolean = false) {
        AGBottomDialogUtils.showLogin(
            activity = activity,
            onLoginSuccess = onLoginSuccess,
            initialAgree = isAgree
        )
    }

    fun loginEmail(activity: FragmentActivity, onLoginSuccess: () -> Unit, isAgree: Boolean = false) {
        AGBottomDialogUtils.showLoginEmail(activity, onLoginSuccess, isAgree)
    }

    fun loginPhone(activity: FragmentActivity, onLoginSuccess: () -> Unit, isAgree: Boolean = false) {
        AGBottomDialogUtils.showLogin(
            activity = activity,
            onLoginSuccess = onLoginSuccess,
            initialMode = LoginMode.SMS,
            initialAgree = isAgree
        )
    }

    /**
     * The support check comes before the fast-click check, so an unsupported configuration returns
     * silently with no toast.
     */
    fun loginWechatNative(context: Context, onLoginSuccess: (() -> Unit)? = null) {
        val wechatAppId = AGPayUtils.getWeChatAppId()
        if (!isSupportWechatLogin()) {
            return
        }
        if (!FastClickUtils.validClick()) {
            Toaster.i(R.string.click_fast)
            return
        }
        // The API is created with signature checking on and registered under the same app id
        // before any request is sent.
        val wxApi = WXAPIFactory.createWXAPI(context, wechatAppId, true)
        wxApi.registerApp(wechatAppId)

        // Even after the support check passes, WeChat may be missing on this device, so the
        // request falls back to QR-code login.
        if (!isWeChatInstalled(context, wxApi)) {
            val activity = context.findActivity()
            if (activity != null) {
                loginWechatScan(activity, onLoginSuccess)
            } else {
                Toaster.i(R.string.just_wechat_not_install)
            }
            return
        }

        val req = SendAuth.Req().apply {
            // The state is the current time in milliseconds as a string, so each request carries a
            // different value.
            state = System.currentTimeMillis().toString()
            scope = "snsapi_userinfo"
        }
        wxApi.sendReq(req)
    }

    fun loginWechatScan(activity: FragmentActivity, onLoginSuccess: (() -> Unit)? = null) {
        if (!FastClickUtils.validClick()) {
            Toaster.i(R.string.click_fast)
            return
        }
        AGBottomDialogUtils.showLogin(
            activity = activity,
            onLoginSuccess = {
                onLoginSuccess?.invoke()
            },
            initialMode = LoginMode.QR_CODE,
            // Every way here is behind the privacy agreement already, and the QR panel has no box
            // of its own: without it the scan session is never created.
            initialAgree = true
        )
    }

    fun register(activity: FragmentActivity, onLoginSuccess: () -> Unit, isAgree: Boolean = false) {
        AGBottomDialogUtils.showRegister(activity, onLoginSuccess, isAgree)
    }

    fun startBindWechat(
        activity: FragmentActivity,
        wXUserInfo: ThirdParty,
        onBindSuccess: (V2LoginData) -> Unit
    ) {
        AGBottomDialogUtils.startBindWechat(activity, wXUserInfo, onBindSuccess)
    }

    /**
     * onComplete is always called exactly once: directly on every early return, or through
     * invokeComplete once a dialog is shown.
     */
    fun promptSetPasswordIfNeeded(
        activity: Activity?,
        onComplete: () -> Unit = {}
    ) {
        // A missing, finishing or destroyed activity cannot host the dialog, so the flow just
        // continues.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            onComplete()
            return
        }

        // Skip prompting again within 2.5 seconds of the last prompt
        val now = System.currentTimeMillis()
        // For example, a prompt shown at 10000 ms blocks a call at 11000 ms (a gap of 1000, under
        // 2500), while a call at 12600 ms (a gap of 2600) may prompt again.
        if (now - lastPromptTime < 2500) {
            onComplete()
            return
        }

        val loginParams = AGV2UserUtils.getLoginParams()
        // Missing login parameters count as having a password, so no prompt appears when no user
        // is logged in.
        val hasPassword = loginParams?.hasPassword() ?: true
        if (hasPassword) {
            onComplete()
            return
        }

        // The timestamp is stored only when a dialog will really be shown, so the skipped paths
        // above do not restart the throttle.
        lastPromptTime = now
        // Ensures onComplete runs only once across button clicks and dismiss
        var callbackInvoked = false
        val invokeComplete = {
            if (!callbackInvoked) {
                callbackInvoked = true
                onComplete()
            }
        }
        val cancelCallback: (MessageDialog, View) -> Boolean = { _, _ ->
            invokeComplete()
            false
        }
        // The password screen is started before onComplete runs, so onComplete runs after that
        // screen has been requested.
        val setNowCallback: (MessageDialog, View) -> Boolean = { _, _ ->
            activity.startActivity(Intent(activity, SetPasswordActivity::class.java))
            invokeComplete()
            false
        }
        val dialog = MessageDialog.build()
            .setTitle(activity.getString(R.string.set_login_password_title))
            .setMessage(activity.getString(R.string.set_login_password_desc))
            .setOkButton(activity.getString(R.string.set_now), setNowCallback)
            .setCancelButton(activity.getString(R.string.not_now), cancelCallback)
        // Only a FragmentActivity can use the DialogFragment mode; other activities keep DialogX's
        // default mode.
        if (activity is FragmentActivity) {
            dialog.setDialogImplMode(DialogX.IMPL_MODE.DIALOG_FRAGMENT)
        }
        // Dismissal by back press or an outside tap also ends the flow. After a button has been
        // pressed, the callbackInvoked guard turns this into a no-op.
        dialog.setDialogLifecycleCallback(object : DialogLifecycleCallback<MessageDialog>() {
            override fun onDismiss(dialog: MessageDialog) {
                super.onDismiss(dialog)
                invokeComplete()
            }
        })
        dialog.show(activity)
    }

    /**
     * Reuses a passed-in API instance and otherwise creates one without signature checking. Any
     * SDK exception counts as not installed.
     */
    fun isWeChatInstalled(context: Context, api: IWXAPI? = null): Boolean {
        return try {
            (api ?: WXAPIFactory.createWXAPI(context, AGPayUtils.getWeChatAppId(), false)).isWXAppInstalled
        } catch (e: Exception) {
            false
        }
    }

    // Strips a leading "tencent" prefix from the configured QQ app id
    fun getQQAppId(): String {
        val qqAppId = AGChannelParamsUtils.getParams("qq_hulian_app_id")
        // For example, "tencent123" becomes "123". A bare "tencent" fails the length check and
        // comes back unchanged, and isSupportQQLogin then rejects it.
        return if (qqAppId.startsWith("tencent") && qqAppId.length > 7) {
            qqAppId.substring(7)
        } else {
            qqAppId
        }
    }

    /**
     * Unwraps ContextWrapper layers through baseContext until it finds a FragmentActivity. An
     * application context or a plain non-fragment Activity ends the walk and gives null.
     */
    fun Context.findActivity(): FragmentActivity? {
        var currentContext: Context? = this
        while (currentContext is ContextWrapper) {
            if (currentContext is FragmentActivity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return null
    }
}
