/*
 * Reads and writes one AdminParams object kept in MMKV under "ag_net_params"; every getter
 * re-reads that store on each access, and setParams is the only writer here. Channel matching, key
 * lookups, JSON config and version checks all derive from it, so they give defaults until
 * setParams has run.
 */
package com.norbelia.total.utils

import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.tracker.AppTracker
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

/**
 * Anguo Params
 *
 */
object AnGuoParams {


    // 判断传入渠道
    val netParamsByAlias: Boolean
        get() {
            val netWorkparams = netWorkParams?.alias ?: ""
            val split = netWorkparams.split("|")

            if (split.isNotEmpty()) {
                // The alias is split on "|" and each part must equal the channel exactly: alias
                // "a|b" with channel "b" gives true.
                return split.contains(UmUtils.getUmChannel())
            }
            return false
        }

    /**
     * 获取网络参数中的json参数  并且转成对象
     */
    fun <T> getNetParamsByJson(tClass: Class<T>): T? {
        val json_params = netWorkParams?.json_params

        return Gson().fromJson(json_params, tClass)
    }

    /**
     * 获取网络参数中的参数
     *
     * [AdminParams.params]
     */
    fun getNetParamsByParams(key: String): Boolean {
        val netWorkparams = netWorkParams?.params ?: ""
        val split = netWorkparams.split("|")
        // Substring match per segment: params "vip|ads_off" with key "ads" gives true, and an
        // empty key matches any segment.
        return split.any { it.contains(key) }
    }

    /**
     * 程序的网络参数
     * [AdminParams]
     */
    val netWorkParams: AdminParams?
        get() = MMKVUtils.get("ag_net_params",AdminParams::class.java)

    /** Function form of [netWorkParams], and [params] to read or store them as one property. */
    @JvmName("netWorkParamsValue")
    fun getNetWorkParams(): AdminParams? = netWorkParams

    var params: AdminParams?
        get() = netWorkParams
        @JvmName("paramsUpdate") set(value) {
            value?.let { setParams(it) }
        }

    /**
     * 判断版本号是否合法
     *
     * [AdminParams.version_code]
     * [AdminParams.version_name]
     */
    val isServiceVersion: Boolean
        get() {

            val netWorkparams = netWorkParams

            var version_code = false

            netWorkparams?.let {
                version_code = netWorkparams.version_code.toLong() == AppUtils.getVersionCode(AGBase.mContext)
            }

            val version_name =
                netWorkParams?.version_name == AppUtils.getVersionName(AGBase.mContext)

            // Both code and name must equal the installed app's values; with no stored params the
            // result is false.
            return version_code && version_name
        }

    /**
     * 设置参数
     *
     * [AdminParams]
     */
    fun setParams(adminParams: AdminParams) {
        // Storing first means EventBus subscribers that read the getters see the new values;
        // tracking is on only when track_switch is 1.
        MMKVUtils.put("ag_net_params", adminParams)
        // 设置是否允许跟踪
        AppTracker.setTrackingEnabled(adminParams.track_switch == 1)
        AnGuo.applyRemoteRealNameMode(adminParams.real_name_mode)
        EventBus.getDefault().post(adminParams)
    }

}
