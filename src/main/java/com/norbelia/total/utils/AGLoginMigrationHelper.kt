/*
 * Wraps AGLoginManager behind lambda-based helpers that keep no state of their own and read the
 * login status fresh on every call. login returns stored user info straight away when already
 * logged in. Otherwise it adapts the optional lambdas into a LoginCallback and passes it through
 * the with/callback/execute chain. loginAndDo and checkLoginAndDo branch on AGV2UserUtils.isLogin
 * before handing off to login. createLoginCallback builds a standalone adapter, and forceLogin
 * passes straight through.
 */
package com.norbelia.total.utils

import androidx.fragment.app.FragmentActivity

import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.hjq.toast.Toaster

/**
 * 旧登录体系迁移辅助类
 *
 * 提供便捷方法帮助从旧的回调方式迁移到新的 AGLoginManager
 */
object AGLoginMigrationHelper {

    private const val TAG = "AGLoginMigration"

    /**
     * 触发登录
     *
     * 已登录且传入 onSuccess 时直接回调用户信息；两个回调都未传入时只触发登录
     *
     * @param activity 调用登录的 Activity
     * @param onSuccess 登录成功后的回调
     * @param onFailure 登录失败或取消后的回调
     */
    fun login(
        activity: FragmentActivity,
        onSuccess: ((AGV2UserInfo) -> Unit)? = null,
        onFailure: ((LoginFailedStatus) -> Unit)? = null
    ) {
        // The shortcut applies only when a success lambda exists; if isLogin is true but the
        // stored info is null, control falls through to a fresh login flow instead of returning.
        if (AGV2UserUtils.isLogin() && onSuccess != null) {
            // 已登录，直接返回用户信息
            val userInfo = AGV2UserUtils.getLoginParams()
            if (userInfo != null) {
                onSuccess(userInfo)
                return
            }
        }
        // With no lambdas at all, the plain AGLoginManager.login entry is used and the builder
        // chain is skipped.
        if (onSuccess == null && onFailure == null) {
            AGLoginManager.login(activity)
            return
        }
        // The adapter forwards each event to its lambda; a null lambda silently drops that event.
        val callback = object : LoginCallback {
            override fun onFailure(status: LoginFailedStatus) {
                onFailure?.invoke(status)
            }

            override fun onSuccess(userInfo: AGV2UserInfo) {
                onSuccess?.invoke(userInfo)
            }
        }
        AGLoginManager.with(activity)
            .callback(callback)
            .execute()
    }

    /**
     * 已登录时直接执行操作，未登录时先登录，登录成功后执行操作
     *
     * @param activity 调用登录的 Activity
     * @param action 要执行的操作
     */
    fun loginAndDo(activity: FragmentActivity, action: () -> Unit) {
        if (AGV2UserUtils.isLogin()) {
            action()
            return
        }
        // No failure lambda is passed, so a failed or cancelled login runs nothing; action runs
        // only on success.
        login(activity, { _ -> action() })
    }

    /**
     * 检查登录状态，未登录时自动触发登录
     *
     * @param activity 调用登录的 Activity
     * @param onLoggedIn 已登录时的回调
     * @param onNotLoggedIn 未登录时的回调（可选，默认触发登录）
     */
    fun checkLoginAndDo(
        activity: FragmentActivity,
        onLoggedIn: (AGV2UserInfo) -> Unit,
        onNotLoggedIn: () -> Unit = {
            login(activity)
        }
    ) {
        if (AGV2UserUtils.isLogin()) {
            // Logged in but with null stored info also leads to onNotLoggedIn, so the default path
            // starts a login.
            AGV2UserUtils.getLoginParams()?.let {
                onLoggedIn(it)
            } ?: onNotLoggedIn()
        } else {
            onNotLoggedIn()
        }
    }

    /**
     * 创建登录回调（简化版）
     *
     * @param onSuccess 登录成功回调
     * @param onFailure 登录失败或取消回调（默认提示登录已取消）
     */
    fun createLoginCallback(
        activity: FragmentActivity,
        onSuccess: (AGV2UserInfo) -> Unit,
        onFailure: (LoginFailedStatus) -> Unit = {
            Toaster.i(R.string.login_cancel)
        }
    ): LoginCallback {
        // The default failure lambda shows the login_cancel toast for every failure status, not
        // only cancellation.
        return object : LoginCallback {
            override fun onSuccess(userInfo: AGV2UserInfo) {
                onSuccess(userInfo)
            }

            override fun onFailure(status: LoginFailedStatus) {
                onFailure(status)
            }
        }
    }

    /**
     * 强制登录 - 用于必须登录才能访问的功能
     *
     * @param activity 调用登录的 Activity
     * @return AGLoginManager.forceLogin 的结果
     */
    fun forceLogin(activity: FragmentActivity): Boolean {
        return AGLoginManager.forceLogin(activity)
    }
}
