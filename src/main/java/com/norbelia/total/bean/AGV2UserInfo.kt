/*
 * The signed-in user as the v2 user endpoints return it: profile, phone and e-mail, real-name
 * state, WeChat binding, and the app and omni (all-apps) membership with its cloud quota. App
 * levels are 1-5 (4 is permanent), omni levels 11-14 (14 is permanent); expiry times are epoch ms.
 */
package com.norbelia.total.bean

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class AGV2UserInfo(
    var account: String = "",
    var nick_name: String = "",
    var phone: String = "",
    var user_id: String = "",
    var nickname: String = "",
    var avatar: String = "",
    var email: String? = null,
    var phone_number: String = "",
    var area_code: String = "86",
    var password: String = "",
    var is_real_name_verified: Boolean = false,
    var real_name_masked: String? = null,
    var id_card_masked: String? = null,
    var real_name_verified_at: String? = null,
    var is_bind_wechat: Boolean = false,
    var wechat_bound: Boolean = false,
    var wechat_openid: String = "",
    var wechat_nickname: String = "",
    var wechat_mp_bound: Boolean = false,
    var can_wechat_mp_free_unlock: Boolean = false,
    var vip_level: Int = 0,
    var vip_expiry_time: Long = 0,
    var is_omni_vip: Boolean = false,
    var omni_vip_level: Int = 0,
    var omni_vip_expiry_time: Long = 0,
    var omni_vip_status_desc: String = "",
    var omni_cloud_quota_limit: Int = 0,
    var omni_cloud_quota_remaining: Int = 0
) : Serializable {

    @get:JvmName("appOnlyPermanentVip")
    val isAppOnlyPermanentVip: Boolean get() = vip_level == 4

    @get:JvmName("appOnlyVip")
    val isAppOnlyVip: Boolean
        get() = isAppOnlyPermanentVip || (vip_level > 0 && vip_expiry_time > System.currentTimeMillis())

    @get:JvmName("omniPermanentVip")
    val isOmniPermanentVip: Boolean get() = is_omni_vip && omni_vip_level == 14

    @get:JvmName("omniVip")
    val isOmniVip: Boolean
        get() = is_omni_vip && (isOmniPermanentVip || omni_vip_expiry_time > System.currentTimeMillis())

    val isRealNameVerified: Boolean get() = is_real_name_verified

    /** The app membership's end as text: "Permanent", its expiry date, or empty when none. */
    val appVipStatusMessage: String
        get() = statusText(isAppOnlyPermanentVip, isAppOnlyVip, vip_expiry_time)

    /** The omni membership's end as text, like [appVipStatusMessage]. */
    val omniStatusMessage: String
        get() = statusText(isOmniPermanentVip, isOmniVip, omni_vip_expiry_time)

    /** The phone number with its middle digits hidden, e.g. 138****5678. */
    val formatPhone: String
        get() = if (phone_number.length >= 7) {
            phone_number.take(3) + "****" + phone_number.takeLast(4)
        } else {
            phone_number
        }

    fun isAppOnlyPermanentVip(): Boolean = isAppOnlyPermanentVip
    fun isAppOnlyVip(): Boolean = isAppOnlyVip
    fun isOmniPermanentVip(): Boolean = isOmniPermanentVip
    fun isOmniVip(): Boolean = isOmniVip
    fun isPermanentVIP(): Boolean = isAppOnlyPermanentVip || isOmniPermanentVip
    fun isVip(): Boolean = isAppOnlyVip || isOmniVip
    fun isWechatMPBound(): Boolean = wechat_mp_bound
    fun hasPassword(): Boolean = password.isNotEmpty()

    /** Nickname colour of a VIP: gold for a permanent member, orange otherwise (ARGB). */
    fun getNickNameColor(): Long = if (isPermanentVIP()) 0xFFD4A017 else 0xFFFF8C00

    private fun statusText(permanent: Boolean, active: Boolean, expiry: Long): String = when {
        permanent -> "Permanent"
        active -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(expiry))
        else -> ""
    }
}
