/*
 * Declares what an ad implementation provides: init with a Context, then banner, interstitial and
 * reward ads shown against an Activity, plus a personalization toggle and the splash Activity
 * class to launch.
 */
package com.norbelia.total.interfacee

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

interface IAdService {
    fun init(context: Context)

    /**
     * 个性化设置开关
     */
    fun personalizedSwitch(shield : Boolean)

    /**
     * 横幅
     * @param allWidthMarginDp 宽度 dp
     */
    fun bannerAd(activity: FragmentActivity, flad: FrameLayout, allWidthMarginDp : Int = 0)

    /**
     * 插页
     */
    fun insertAd(activity: FragmentActivity)

    /**
     * 激励
     */
    fun rewardAd(activity: Activity, doSomeThing: (Int) -> Unit = {})

    /**
     * 启动页
     */
    fun getSplashActivity(): Class<Activity>
}
