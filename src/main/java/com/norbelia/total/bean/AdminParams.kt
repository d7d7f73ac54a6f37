/*
 * Holds one app's remote settings as an immutable record read from JSON. The settings cover
 * identity and version, ad unit ids for two ad networks, payment and login ids, membership prices
 * and integer switches. Every property has a default, so the Kotlin compiler also emits a
 * no-argument constructor, and Gson can use it to keep those defaults for keys the JSON omits.
 */
package com.norbelia.total.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The SerializedName alternates let Gson read either spelling, such as app_key or appKey, but it
 * writes only the first. openHelp is the one property whose Kotlin name differs from its JSON key,
 * open_help. Numeric switches default to 1 or 0 rather than null. Serializable lets a whole
 * instance pass through Java serialization, for example inside a Bundle.
 */
data class AdminParams(
    val alias: String = "",
    val registration_number: String = "",// 备案号
    val um_sdk_auth_info: String = "",// 友盟 秘钥
    val um_app_key: String = "",// 友盟 秘钥
    val id: String = "",// 应用id
    val name: String = "",// 应用名称
    val package_name: String = "",// 应用包名
    @SerializedName(value = "app_key", alternate = ["appKey"]) val app_key: String = "",
    @SerializedName(value = "platform", alternate = ["platForm"]) val platform: String = "android",// 应用平台
    val params: String = "", // 应用接口参数 json 格式
    val json_params: String = "", // 应用接口参数 json 格式
    val version_code: Int = 1,// 应用版本
    val version_name: String = "1.0.0", // 应用版本名称
    val app_desc: String = "",// 应用描述
    val logo_url: String = "",// 应用logo
    val down_app_url: String = "",// 应用下载链接
    @SerializedName("open_help")
    val openHelp: Int = 0,
    val update_str: String = "",
    val pangolin_app_id: String = "",// 穿山甲 应用id
    val pangolin_gro_more_excitation_id: String = "",// 穿山甲聚合 激励广告代码位ID
    val pangolin_gro_more_open_screen_id: String = "",// 穿山甲聚合 开屏广告代码位ID
    val pangolin_gro_more_banner_id: String = "",// 穿山甲聚合 Banner广告代码位ID
    val pangolin_gro_more_insert_full_id: String = "",// 穿山甲聚合 插屏全屏广告代码位ID
    val admob_app_id: String = "",// ADMOB 广告 app id
    val admob_banner_id: String = "",// ADMOB 广告 banner id
    val admob_interstitial_id: String = "",// ADMOB 广告 插屏 id
    val admob_rewarded: String = "",// ADMOB 广告 激励 id
    val admob_app_open: String = "",// ADMOB 开屏广告 id
    val apk_file_size: Long = 0L,// apk文件大小
    val propaganda: String = "",// 应用广告语
    val classification: String = "",// 应用分类
    val app_market_desc: String = "",// 应用市场描述
    val permission_description: String = "",// 应用权限描述
    val upload_time: String = "",// 应用上传时间
    val pay_alipay_app_id: String = "",// 支付宝 应用id
    val pay_wechat_app_id: String = "",// 微信 应用id
    val qq_hulian_app_id: String = "",// QQ 互联 应用id
    val month_price_1: Double = 0.0,// 月付 1
    val month_price_3: Double = 0.0,// 月付 3
    val month_price_12: Double = 0.0,// 月付 12
    val permanent_price: Double = 0.0,// 永久
    val url_continuous_renewal: String = "",// 自动续订产品 URL
    val vip_membership_privileges: String = "",// 会员特权
    val integral_privileges: String = "",// 积分特权
    val startup_strategy: Int = 1,// 异常启动策略
    val sub_channel_id: String = "",// 子渠道id
    val main_package_name: String = "", // 主包名
    val supportWechatLogin: Boolean = false, // 是否支持微信登录
    val track_switch: Int = 1,
    @SerializedName("real_name_mode") val real_name_mode: Int = 0, // 实名认证模式
    @SerializedName("omni_vip_eligible") val omni_vip_eligible: Int = 1
) : Serializable
