/*
 * The user's personalised push and personalised ads switches, kept in MMKV; both start on.
 */
package com.norbelia.total.utils

import com.tencent.mmkv.MMKV

object AGPersonalizedUtils {
    private const val KEY_PUSH = "ag_personalized_push_enabled"
    private const val KEY_ADS = "ag_personalized_ads_enabled"

    fun isPersonalizedPushEnabled(): Boolean = MMKV.defaultMMKV().decodeBool(KEY_PUSH, true)

    fun setPersonalizedPushEnabled(enabled: Boolean) {
        MMKV.defaultMMKV().encode(KEY_PUSH, enabled)
    }

    fun isPersonalizedAdsEnabled(): Boolean = MMKV.defaultMMKV().decodeBool(KEY_ADS, true)

    fun setPersonalizedAdsEnabled(enabled: Boolean) {
        MMKV.defaultMMKV().encode(KEY_ADS, enabled)
    }
}
