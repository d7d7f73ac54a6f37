/*
 * Keeps the ad entry points callable while doing no ad work. init only logs and there is no splash
 * activity. The interstitial and personalization calls do nothing, the banner container is hidden,
 * and a reward request reports 0 to its callback at once.
 */
package com.norbelia.total.channel

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.norbelia.total.utils.LL

/**
 * 广告能力：下线
 */
object AdServiceImpl {

    fun init(context: Context) {

        LL.d("AdServiceImpl", "广告能力已全面下线")

    }

    /**
     * 获取启动页 Activity Class
     */
    fun getSplashActivity(): Class<Activity>? {
        // Returning null tells callers that no splash Activity exists.
        return null
    }


    fun insertAd(activity: FragmentActivity, showCloseTips: Boolean) {
    }

    fun bannerAd(
        activity: FragmentActivity,
        flad: FrameLayout,
        allWidthMarginDp: Int
    ) {
        // GONE keeps the empty banner slot from taking up any layout space.
        flad.visibility = View.GONE
    }

    /**
     * 激励广告
     */
    fun rewardAd(
        activity: Activity,
        doSomeThing: (int: Int) -> Unit,
        showCloseTips: Boolean = true
    ) {
        // The callback runs synchronously with 0, so callers continue without waiting on any ad.
        doSomeThing.invoke(0)
    }

    /**
     * 设置个性化推荐开关
     */
    fun personalizedSwitch(shield: Boolean) {

    }


}
