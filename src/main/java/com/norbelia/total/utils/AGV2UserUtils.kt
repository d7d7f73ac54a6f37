/*
 * Keeps the signed-in user's profile in MMKV under a single key and derives display fields from
 * it, while login state itself comes from the token. Saving a profile and signing out both fan out
 * to the real-name cache, EventBus and the trial-quota manager, so those follow the account
 * change.
 */
package com.norbelia.total.utils

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.SignOut
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.tracker.AppTracker
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus

/**
 * 管理用户登录信息
 *
 */
object AGV2UserUtils {

    private const val AG_V2_LOGIN_PARAMS = "AG_V2_LOGIN_PARAMS"

    /**
     * 返回邮箱信息
     */
    val loginEmail: String
        get() {
            val loginParams = getLoginParams()
            // Each getter reads MMKV again and yields an empty string when no profile is stored or
            // the field is null.
            return loginParams?.email ?: ""
        }

    /**
     * 返回电话信息
     */
    val loginPhone: String
        get() {
            val loginParams = getLoginParams()
            return loginParams?.phone_number ?: ""
        }

    /**
     * 返回头像信息
     */
    val avatar: String
        get() {
            val loginParams = getLoginParams()
            return loginParams?.avatar ?: ""
        }

    /**
     * 返回地区信息
     */
    val areaCode: String
        get() {
            val loginParams = getLoginParams()
            return loginParams?.area_code ?: ""
        }


    /**
     * 是否登陆了
     */
    val isLogin: Boolean
        get() {
            // This depends only on the token, so a stored profile without a token still counts as
            // logged out.
            return TokenManager.getToken().isNotEmpty()
        }

    /** The same check in function form, as most callers ask it. */
    @JvmName("checkLogin")
    fun isLogin(): Boolean = isLogin

    /**
     * 获取登录参数
     */
    /** Property form of getLoginParams, as several callers read it. */
    val loginParams: AGV2UserInfo?
        @JvmName("loginParamsValue") get() = getLoginParams()

    fun getLoginParams(): AGV2UserInfo? {
        return MMKVUtils.get(AG_V2_LOGIN_PARAMS, AGV2UserInfo::class.java)
    }

    /**
     * 保存登录参数
     */
    fun saveLoginParams(vipStatus: AGV2UserInfo) {
        val oldUserId = getLoginParams()?.user_id?.trim().orEmpty()
        val newUserId = vipStatus.user_id?.trim().orEmpty()
        // The real-name cache is cleared only when both ids are non-blank and differ; a first
        // login keeps it, and ids differing only in surrounding spaces count as the same user.
        if (oldUserId.isNotEmpty() && newUserId.isNotEmpty() && oldUserId != newUserId) {
            AGRealNameManager.clearCache()
        }
        MMKVUtils.put(AG_V2_LOGIN_PARAMS, vipStatus)
        // This runs after the put, so real-name state is synced from the profile that was just
        // stored.
        AGRealNameManager.syncFromUserInfo(vipStatus)
        EventBus.getDefault().post(vipStatus)
        try {
            // Tracker errors are swallowed so they cannot stop the quota reset that follows.
            AppTracker.reportLaunch()
        } catch (_: Exception) {
        }
        AGTrialQuotaManager.resetAndPrefetch()
    }

    /**
     * 登出
     */
    fun signOut() {
        try {
            AppTracker.trackAuthEvent("logout", success = true)
        } catch (_: Exception) {
        }
        clearLoginInfo()
        AGRealNameManager.clearCache()
        TokenManager.clearToken()
        EventBus.getDefault().post(SignOut())
        // The reset drops the signed-out account's snapshot so it cannot gate the next consume
        // check.
        AGTrialQuotaManager.resetAndPrefetch()
    }

    private fun clearLoginInfo() {
        val mmkv = MMKV.defaultMMKV()
        mmkv.removeValueForKey(AG_V2_LOGIN_PARAMS)
    }
}
