package com.norbelia.total.interfacee.net

import java.io.Serializable

/**
 * 微信公众号绑定二维码 API 响应
 * 对应 GET /api/v2/wechat/mp/bind-qrcode 返回的 data 字段
 */
data class AGWeChatMPQRCodeData(
    val scene_str: String = "",
    val ticket: String = "",
    val qr_url: String = "",
    val show_url: String = "",
    /** 微信公众号名称 */
    val mp_account_name: String = "示例公众号",
    /** 绑定用户 ID（返回二维码时同时返回） */
    val user_id: String = "",

    /** 用户手机号（返回二维码时同时返回） */
    val phone_number: String = "",

    /** 服务端判定当前是否已绑定微信公众号 */
    val is_bound: Boolean = false,

    /** 是否可以消耗一次免费解锁 */
    val can_free_unlock: Boolean = false,

    /** 首次绑定微信公众号是否在有效期内，默认 true */
    val is_first_bind_valid: Boolean = true
) : Serializable
