/*
 * Opens web pages either in the app's WebView activities or in the system browser, and passes
 * login state to web pages in two ways. buildAuthedUrl adds token, user id, VIP flag, environment
 * and service base URL as query parameters. injectUserAuth instead writes the same values into a
 * JavaScript object inside an existing WebView. Both read TokenManager, the login params,
 * AGVipUtils.isVip and ServerUrlConfig. In both, the environment is "test" when the debug flag is
 * set or the override base URL contains "t-go".
 */
package com.norbelia.total.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import com.norbelia.total.AGBase
import com.norbelia.total.activity.WebViewActivity
import com.norbelia.total.activity.WebViewFullActivity
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig

/**
 * H5页面跳转工具
 */
object AGWebPageUtils {

    private const val TAG = "AGWebPageUtils"

    /**
     * 跳转内嵌 WebView 页面
     */
    fun openH5Acvitiy(context: Context, url: String, title: String) {
        // The activity receives its page through the "title" and "url" extras. No new-task flag is
        // set, so callers are expected to pass an Activity context.
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    /**
     * 跳转内嵌 WebView 全屏页面
     */
    fun openFullH5Activity(context: Context, url: String) {
        LL.d("AGWebPageUtils", "openFullH5Activity url:$url")
        val intent = Intent(context, WebViewFullActivity::class.java)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    /**
     * 跳转系统浏览器打开链接
     */
    fun openExternalUrl(context: Context, url: String) {
        // This is an implicit VIEW intent; startActivity throws ActivityNotFoundException when no
        // installed app can handle the URL.
        val intent = Intent("android.intent.action.VIEW").apply {
            data = Uri.parse(url)
        }
        context.startActivity(intent)
    }

    /**
     * 打开使用教程
     */
    fun openTutorial(context: Context) {
        // The path ends with the app's package name, so each app that shares this code opens its
        // own tutorial.
        openFullH5Activity(context, "https://docs.appvendor.example/docs/app/tutorial/${context.packageName}")
    }

    /**
     * 打开会员说明
     */
    fun openVipTerms(context: Context) {
        openFullH5Activity(context, "https://docs.appvendor.example/docs/app/other/membership_terms_of_use")
    }

    /**
     * 打开备案信息
     */
    fun openICP(context: Context) {
        openExternalUrl(context, "https://beian.miit.gov.cn/")
    }

    /**
     * 进入登录页面
     */
    fun enterLoginPage(context: Context) {
        val h5 = "https://docs.appvendor.example/docs/app/other/login_and_account_logout_guide"
        openFullH5Activity(context, h5)
    }

    /**
     * 构建带有鉴权信息的 URL
     */
    fun buildAuthedUrl(url: String): String {
        // All values are read once before parsing, so both the normal and the fallback branch use
        // the same snapshot.
        val token = TokenManager.getToken()
        val userId = AGV2UserUtils.getLoginParams()?.user_id ?: ""
        val isVip = AGVipUtils.isVip()
        val isTest = AGBase.mDebug || ServerUrlConfig.getOverrideGoBaseUrl().contains("t-go")
        val goBaseUrl = ServerUrlConfig.getOverrideGoBaseUrl()

        return try {
            val uri = Uri.parse(url)
            val builder = uri.buildUpon()
            // Existing parameters are never overwritten. The token is skipped if it is empty or if
            // the URL already has "token" or "auth_token". For example, "page?user_id=7" keeps 7
            // even when the stored id is 9.
            if (token.isNotEmpty() && uri.getQueryParameter("token") == null && uri.getQueryParameter("auth_token") == null) {
                builder.appendQueryParameter("token", token)
            }
            if (userId.isNotEmpty() && uri.getQueryParameter("user_id") == null) {
                builder.appendQueryParameter("user_id", userId)
            }
            // Unlike token and user_id, these three are added even when the value is false or an
            // empty base URL.
            if (uri.getQueryParameter("is_vip") == null) {
                builder.appendQueryParameter("is_vip", isVip.toString())
            }
            if (uri.getQueryParameter("env") == null) {
                builder.appendQueryParameter("env", if (isTest) "test" else "prod")
            }
            if (uri.getQueryParameter("go_base_url") == null) {
                builder.appendQueryParameter("go_base_url", goBaseUrl)
            }
            builder.build().toString()
        } catch (e: Exception) {
            // The fallback runs only if parsing or building throws. It appends every parameter
            // without checking for existing ones, and picks "&" when a "?" is present. For
            // example, "page?a=1" becomes
            // "page?a=1&token=…&user_id=…&is_vip=false&env=prod&go_base_url=…".
            val separator = if (url.contains("?")) "&" else "?"
            val params = buildList {
                if (token.isNotEmpty()) add("token=${Uri.encode(token)}")
                if (userId.isNotEmpty()) add("user_id=${Uri.encode(userId)}")
                add("is_vip=$isVip")
                add("env=${if (isTest) "test" else "prod"}")
                add("go_base_url=${Uri.encode(goBaseUrl)}")
            }.joinToString("&")
            "$url$separator$params"
        }
    }

    /**
     * title 为空时打开全屏页面，否则打开带标题的内嵌页面
     */
    fun openUrl(context: Context, url: String, title: String = "") {
        // An empty title, the default, selects the full-screen activity, which shows no title.
        if (title.isEmpty()) {
            openFullH5Activity(context, url)
        } else {
            openH5Acvitiy(context, url, title)
        }
    }

    // 转义后放入 JS 单引号字符串
    private fun escapeJs(value: String): String {
        // Backslashes are escaped first, so the backslashes added by later replacements are not
        // doubled. For example, a'b becomes a\'b. Only these four characters are escaped.
        return value.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     * 注入用户鉴权信息到 WebView
     *
     * <p>将 token 与用户信息注入到 window.__AG_NATIVE_AUTH__，
     * 随后派发 ag_native_auth_ready 事件，并在 window.EditorBridge.setUserInfo 存在时调用它。</p>
     *
     * <p>H5 页面使用示例:</p>
     * <pre>
     * // 方式一：直接读取 window 对象
     * var nativeAuth = window.__AG_NATIVE_AUTH__
     * var token = nativeAuth.token
     *
     * // 方式二：监听注入完成事件
     * window.addEventListener('ag_native_auth_ready', function(e) {
     *   var token = e.detail.token
     * })
     * </pre>
     *
     * @param webView H5 WebView
     * @param customDeviceId 设备 ID（可选）
     * @param customDeviceModel 设备型号（可选）
     */
    fun injectUserAuth(webView: WebView?, customDeviceId: String = "", customDeviceModel: String = Build.MODEL) {
        // A null WebView is ignored without logging.
        if (webView == null) return
        try {
            val token = TokenManager.getToken()
            val params = AGV2UserUtils.getLoginParams()
            val userId = params?.user_id ?: ""
            val isVip = AGVipUtils.isVip()
            val isTest = AGBase.mDebug || ServerUrlConfig.getOverrideGoBaseUrl().contains("t-go")
            val goBaseUrl = ServerUrlConfig.getOverrideGoBaseUrl()
            // Missing login info or a serialization failure gives "{}". The value is placed in the
            // script unquoted as an object literal, so it must be valid JSON.
            val userInfo = try {
                AGV2UserUtils.getLoginParams()?.let { com.norbelia.total.utils.GsonUtils.beanToJson(it) } ?: "{}"
            } catch (e: Exception) { "{}" }

            // Strings go in as quoted, escaped literals, and isVip and isTest go in as bare
            // booleans. Errors from dispatching the event are swallowed, so the EditorBridge call
            // still runs.
            val script = """
                (function() {
                    try {
                        var token = '${escapeJs(token)}';
                        var userId = '${escapeJs(userId)}';
                        var isVip = ${isVip};
                        var isTest = ${isTest};
                        var goBaseUrl = '${escapeJs(goBaseUrl)}';
                        var deviceId = '${escapeJs(customDeviceId)}';
                        var deviceModel = '${escapeJs(customDeviceModel)}';
                        window.__AG_NATIVE_AUTH__ = {
                            token: token,
                            user_id: userId,
                            is_vip: isVip,
                            is_test: isTest,
                            go_base_url: goBaseUrl,
                            device_id: deviceId,
                            device_model: deviceModel,
                            userInfo: ${userInfo}
                        };
                        try {
                            window.dispatchEvent(new CustomEvent('ag_native_auth_ready', { detail: window.__AG_NATIVE_AUTH__ }));
                        } catch(evtErr) {}
                        if (window.EditorBridge && typeof window.EditorBridge.setUserInfo === 'function') {
                            window.EditorBridge.setUserInfo(token, userId, isVip, ${userInfo});
                        }
                    } catch(e) {
                        console.error('[AGWebPageUtils] injectUserAuth error:', e);
                    }
                })();
            """.trimIndent()
            // WebView calls must run on its own thread, so the script is posted to the view's
            // queue. Evaluation errors are logged, and no result callback is used.
            webView.post {
                try {
                    webView.evaluateJavascript(script, null)
                } catch (e: Exception) {
                    LL.e(TAG, "injectUserAuth error: ${e.message}")
                }
            }
        } catch (e: Exception) {
            // A failure while collecting values is logged, and no script is posted.
            LL.e(TAG, "injectUserAuth failed: ${e.message}")
        }
    }
}
