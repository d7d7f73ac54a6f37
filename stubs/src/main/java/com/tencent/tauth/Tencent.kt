/*
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent), which no registry here serves.
 * QQ sign-in is a host app's service and is not rebuilt: login asks the QQ app for an answer with
 * startActivityForResult (action ACTION_LOGIN, package QQ_PACKAGE, request code REQUEST_LOGIN), and
 * the activity hands the result back through onActivityResultData, which passes it to the waiting
 * listener as the QQ app's answer would reach it. Whoever plays the QQ app (a test, a run) answers
 * RESULT_OK with the JSON text of the answer in EXTRA_RESPONSE (ret, openid, access_token,
 * expires_in in seconds), or the error in EXTRA_ERROR_CODE / EXTRA_ERROR_MESSAGE /
 * EXTRA_ERROR_DETAIL; any other answer is a cancel. A successful answer opens the session that
 * isSessionValid, openId, accessToken and expiresIn tell of, until it expires or logout.
 */
package com.tencent.tauth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import org.json.JSONException
import org.json.JSONObject

class Tencent private constructor(private val appId: String) {
    var openId: String? = null
        private set
    var accessToken: String? = null
        private set
    /** Seconds the session lasts, as the answer gave them. */
    var expiresIn: Long = 0
        private set
    private var expiresAt = 0L

    val isSessionValid: Boolean
        get() = openId != null && accessToken != null && System.currentTimeMillis() < expiresAt

    /** Asks the QQ app to sign in; its answer reaches [listener]. Returns 0 once asked, -1 if not. */
    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        if (!permissionGranted) {
            listener.onError(UiError(-1, "not permitted", "setIsPermissionGranted(true) was not called"))
            return -1
        }
        val intent = Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
            .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_SCOPE, scope)
        waiting = this to listener
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN)
        } catch (e: ActivityNotFoundException) {
            waiting = null
            listener.onError(UiError(-1, "QQ is not installed", e.message))
            return -1
        }
        return 0
    }

    fun logout(context: Context) {
        openId = null
        accessToken = null
        expiresIn = 0
        expiresAt = 0
    }

    private fun open(answer: JSONObject) {
        openId = answer.optString("openid").ifEmpty { null }
        accessToken = answer.optString("access_token").ifEmpty { null }
        expiresIn = answer.optString("expires_in").toLongOrNull() ?: 0
        expiresAt = System.currentTimeMillis() + expiresIn * 1000
    }

    companion object {
        const val ACTION_LOGIN = "com.tencent.tauth.action.LOGIN"
        const val QQ_PACKAGE = "com.tencent.mobileqq"
        const val REQUEST_LOGIN = 0x5151
        const val EXTRA_APP_ID = "app_id"
        const val EXTRA_SCOPE = "scope"
        const val EXTRA_RESPONSE = "response"
        const val EXTRA_ERROR_CODE = "error_code"
        const val EXTRA_ERROR_MESSAGE = "error_message"
        const val EXTRA_ERROR_DETAIL = "error_detail"

        private val instances = HashMap<String, Tencent>()
        private var permissionGranted = false
        private var waiting: Pair<Tencent, IUiListener>? = null

        /** The app tells that the user has allowed the SDK to run (with the device model). */
        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean, model: String?) {
            permissionGranted = granted
        }

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent =
            synchronized(instances) { instances.getOrPut(appId) { Tencent(appId) } }

        /**
         * Hands an activity result to the login waiting for it, to [listener] or else to the one
         * login was given. Returns whether the result was the QQ app's answer.
         */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
            if (requestCode != REQUEST_LOGIN) return false
            val (tencent, loginListener) = waiting ?: return false
            waiting = null
            val target = listener ?: loginListener
            val response = data?.getStringExtra(EXTRA_RESPONSE)
            when {
                resultCode == Activity.RESULT_OK && response != null -> {
                    val answer = try {
                        JSONObject(response)
                    } catch (e: JSONException) {
                        target.onError(UiError(-4, "bad answer", e.message))
                        return true
                    }
                    if (answer.optInt("ret", 0) == 0) tencent.open(answer)
                    target.onComplete(answer)
                }
                data != null && data.hasExtra(EXTRA_ERROR_CODE) -> target.onError(
                    UiError(
                        data.getIntExtra(EXTRA_ERROR_CODE, -1), data.getStringExtra(EXTRA_ERROR_MESSAGE),
                        data.getStringExtra(EXTRA_ERROR_DETAIL)
                    )
                )
                else -> target.onCancel()
            }
            return true
        }
    }
}
