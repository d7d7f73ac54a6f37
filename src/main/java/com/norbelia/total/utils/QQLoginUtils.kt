/*
 * Wraps the QQ SDK's Tencent instance for login and logout. The instance is created lazily by
 * initQQ once AGLoginUtils supplies an app ID, and it is kept in mTencent. Because tencent()
 * initializes on demand, callers need not call initQQ first. loginQQ either starts the SDK login
 * flow or, while a session is still valid, passes ret 0 with the current openid, access_token and
 * expires_in straight to the listener as a JSONObject.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import com.norbelia.total.R
import com.norbelia.total.utils.click.FastClickUtils
import com.hjq.toast.Toaster
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import org.json.JSONObject

object QQLoginUtils {
    private const val TAG = "QQLoginUtils"

    var mTencent: Tencent? = null

    fun initQQ(context: Context) {
        val qqAppId = AGLoginUtils.getQQAppId()
        // Without an app ID mTencent stays null, so login and logout silently do nothing.
        if (qqAppId.isEmpty()) {
            LL.e("QQLoginUtils", "qq_app_id not set")
            return
        }
        // The permission flag is set on every call that has an app ID, before the instance is
        // created.
        Tencent.setIsPermissionGranted(true, Build.MODEL)
        if (null == mTencent) {
            // The application context is passed, so the instance does not hold the calling
            // activity.
            mTencent = Tencent.createInstance(qqAppId, context.applicationContext)
        }
    }

    fun loginOutQQ(context: Context) {
        val tencent = tencent(context)
        // Does nothing when no instance can be created.
        tencent?.logout(context.applicationContext)
    }

    fun loginQQ(context: Context, qqIUiListener: IUiListener) {
        val tencent = tencent(context)
        tencent?.let {
            // Rapid repeated taps show a toast and return without logging in.
            if (!FastClickUtils.validClick()) {
                Toaster.i(R.string.click_fast)
                return
            }
            if (!it.isSessionValid) {
                // Starting a login requires the context to be an Activity, and "all" is the
                // requested scope.
                it.login((context as Activity), "all", qqIUiListener)
            } else {
                val openId = it.openId
                val accessToken = it.accessToken
                val expiresIn = it.expiresIn
                // expires_in is put into the JSON as a string, not as a number.
                val strExpiresIn = expiresIn.toString()
                val jsonObject = JSONObject()
                jsonObject.put("ret", 0)
                jsonObject.put("openid", openId)
                jsonObject.put("access_token", accessToken)
                jsonObject.put("expires_in", strExpiresIn)
                qqIUiListener.onComplete(jsonObject)
            }
        }
    }

    fun tencent(context: Context): Tencent? {
        // Lazily initializes. The result can still be null if initQQ found no app ID.
        return if (null == mTencent) {
            initQQ(context)
            mTencent
        } else {
            mTencent
        }
    }

}
