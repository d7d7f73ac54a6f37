/*
 * Keeps the ad API in place but makes every call inert. The ids are empty, the status checks
 * report false, and init or load calls only log or do nothing. Only showRewardAD acts, and it runs
 * its callback at once.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 *
 * 广告配置
 *
 */
object AGAds {

    private const val TAG = "AGAds"

    val appId: String
        get() {
            return ""
        }

    val excitationId: String
        get() {
            return ""
        }

    fun setContext(context: Context) {

    }

    fun initAd(context: Application) {
        LL.d(TAG, "穿山甲广告已全面下线")
    }

    fun isAdInitSuccess(): Boolean {
        return false
    }

    fun setAdInitStatus(status: Boolean) {
    }

    fun loadRewardAd(act: FragmentActivity) {
    }

    fun isRewardAdReady(): Boolean {
        return false
    }

    /**
     * Callers get their reward without any ad being shown: doSomeThing runs immediately and true
     * is returned, while activity and showCloseTips are ignored.
     */
    fun showRewardAD(
        activity: Activity,
        showCloseTips: Boolean = true,
        doSomeThing: () -> Unit
    ): Boolean {
        doSomeThing()
        return true
    }

    fun canShowAd(): Boolean {
        return false
    }

    fun canUseAd(): Boolean {
        return false
    }

    fun clearCache() {

    }

}
