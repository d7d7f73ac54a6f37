/*
 * Looks up channel configuration strings by key, preferring values from the network-fetched
 * AdminParams and falling back to bundled string resources. paramMap ties each key to a resource
 * id and to a getter that reads the matching AdminParams field. getParams resolves the key, tries
 * the getter, then chooses a fallback. isChannelPackageName builds on getParams to decide whether
 * both a sub-channel and a main package are configured.
 */
package com.norbelia.total.utils

import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.bean.AdminParams

object AGChannelParamsUtils {

    /**
     * Keys are the exact names callers pass to getParams. A name missing from this map gets null
     * rather than any resource lookup.
     */
    private val paramMap: Map<String, Pair<Int, (AdminParams) -> String?>> = mapOf(
        // 网络参数为空时回退到 string 资源
        "qq_hulian_app_id" to Pair(
            R.string.qq_hulian_app_id,
            ::getQqHulianAppId
        ),
        "pay_wechat_app_id" to Pair(
            R.string.pay_wechat_app_id,
            ::getPayWechatAppId
        ),
        "pay_alipay_app_id" to Pair(
            R.string.pay_alipay_app_id,
            ::getPayAlipayAppId
        ),
        "sub_channel_id" to Pair(
            R.string.sub_channel_id,
            ::getSubChannelId
        ),
        "main_package_name" to Pair(
            R.string.main_package_name,
            ::getMainPackageName
        ),
        "registration_number" to Pair(
            R.string.registration_number,
            ::getRegistrationNumber
        ),
        "um_sdk_auth_info" to Pair(
            R.string.um_sdk_auth_info,
            ::getUmSdkAuthInfo
        ),
        "pangolin_app_id" to Pair(
            R.string.pangolin_app_id,
            ::getPangolinAppId
        ),
        "pangolin_gro_more_open_screen_id" to Pair(
            R.string.pangolin_gro_more_open_screen_id,
            ::getPangolinGroMoreOpenScreenId
        ),
        "pangolin_gro_more_excitation_id" to Pair(
            R.string.pangolin_gro_more_excitation_id,
            ::getPangolinGroMoreExcitationId
        ),
        "pangolin_gro_more_banner_id" to Pair(
            R.string.pangolin_gro_more_banner_id,
            ::getPangolinGroMoreBannerId
        ),
        "pangolin_gro_more_insert_full_id" to Pair(
            R.string.pangolin_gro_more_insert_full_id,
            ::getPangolinGroMoreInsertFullId
        ),
        "pangolin_log_id" to Pair(R.string.pangolin_log_id, ::getPangolinAppIdForLog)
    )

    private fun getQqHulianAppId(adminParams: AdminParams): String? {
        return adminParams.qq_hulian_app_id
    }

    private fun getPayWechatAppId(adminParams: AdminParams): String? {
        return adminParams.pay_wechat_app_id
    }

    private fun getPayAlipayAppId(adminParams: AdminParams): String? {
        return adminParams.pay_alipay_app_id
    }

    private fun getSubChannelId(adminParams: AdminParams): String? {
        return adminParams.sub_channel_id
    }

    private fun getMainPackageName(adminParams: AdminParams): String? {
        return adminParams.main_package_name
    }

    private fun getRegistrationNumber(adminParams: AdminParams): String? {
        return adminParams.registration_number
    }

    private fun getUmSdkAuthInfo(adminParams: AdminParams): String? {
        return adminParams.um_sdk_auth_info
    }

    private fun getPangolinAppId(adminParams: AdminParams): String? {
        return adminParams.pangolin_app_id
    }

    private fun getPangolinGroMoreOpenScreenId(adminParams: AdminParams): String? {
        return adminParams.pangolin_gro_more_open_screen_id
    }

    private fun getPangolinGroMoreExcitationId(adminParams: AdminParams): String? {
        return adminParams.pangolin_gro_more_excitation_id
    }

    private fun getPangolinGroMoreBannerId(adminParams: AdminParams): String? {
        return adminParams.pangolin_gro_more_banner_id
    }

    private fun getPangolinGroMoreInsertFullId(adminParams: AdminParams): String? {
        return adminParams.pangolin_gro_more_insert_full_id
    }


    /**
     * Reads pangolin_app_id, the same field as getPangolinAppId, and serves the pangolin_log_id
     * key.
     */
    private fun getPangolinAppIdForLog(adminParams: AdminParams): String? {
        return adminParams.pangolin_app_id
    }

    fun getParams(paramName: String): String {
        // netWorkParams may be null. In that case no getter runs, and every known key falls back
        // to its resource string.
        val adminParams = AnGuoParams.netWorkParams
        // An unknown key is logged to stdout, and the function returns "" at once.
        val (paramResId, adminParamsMapper) = paramMap[paramName] ?: run {
            println("No mapping found for parameter: $paramName")
            return ""
        }

        val paramValue = adminParams?.let { adminParamsMapper(it) }
        // A null or empty network value falls through to the when. For example, with AdminParams
        // present but pay_wechat_app_id empty, the result is "". With AdminParams null, the
        // resource string is used with every space removed, so "12 34" becomes "1234".
        return paramValue.takeIf { !it.isNullOrEmpty() } ?: when {
            // Only these two keys skip the resource once AdminParams exists, so an empty network
            // value for them is returned as "" instead of the bundled default.
            adminParams != null && paramName in listOf(
                "qq_hulian_app_id",
                "pay_wechat_app_id"
            ) -> ""

            else -> AGBase.mContext.getString(paramResId).replace(" ", "")
        }
    }

    /**
     * True only when sub_channel_id is non-empty and parses to a positive integer, and
     * main_package_name is non-empty. For example, "3" with "com.x" gives true, while "0" gives
     * false.
     */
    fun isChannelPackageName(): Boolean {
        val subChannelId = getParams("sub_channel_id")
        val mainPackageName = getParams("main_package_name")
        return !subChannelId.isNullOrEmpty() && (subChannelId.toIntOrNull() ?: 0) > 0 && !mainPackageName.isNullOrEmpty()
    }

}
