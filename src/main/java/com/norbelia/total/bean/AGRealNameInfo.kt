package com.norbelia.total.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 实名认证信息
 */
data class AGRealNameInfo(
    /**
     * 已认证
     */
    @SerializedName("verified")
    val verified: Boolean = false,

    /**
     * 认证状态 (1: 已认证)
     */
    @SerializedName("status")
    val status: Int = 0,

    /**
     * 真实姓名 (脱敏)
     */
    @SerializedName("masked_name")
    val maskedName: String = "",

    /**
     * 身份证号 (脱敏)
     */
    @SerializedName("masked_id_card")
    val maskedIdCard: String = "",

    /**
     * 认证时间
     */
    @SerializedName("verified_at")
    val verifiedAt: String = "",

    /**
     * 尝试次数
     */
    @SerializedName("try_count")
    val tryCount: Int = 0,

    /**
     * 最大尝试次数
     */
    @SerializedName("max_try_count")
    val maxTryCount: Int = 5,

    /**
     * 剩余尝试次数
     */
    @SerializedName("remaining_tries")
    val remainingTries: Int = 5,

    /**
     * 认证提供方
     */
    @SerializedName("provider")
    val provider: String = "",

    /**
     * 是否来自缓存
     */
    @SerializedName("from_cache")
    val fromCache: Boolean = false,

    /**
     * 性别
     */
    @SerializedName("gender")
    val gender: Int = 0,

    /**
     * 是否成年人
     */
    @SerializedName("is_adult")
    val isAdult: Boolean = false
) : Serializable {

    /**
     * 是否已通过实名认证（verified 为 true 或 status 为 1）。
     */
    val isVerified: Boolean
        get() = verified || status == 1
}
