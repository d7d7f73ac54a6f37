/*
 * Carries the name, ID number and consent flag for real-name verification, serialized by Gson
 * under snake_case keys, with consentVersion defaulting to v1.0.
 */
package com.norbelia.total.bean

import com.norbelia.total.utils.AGIdCardValidator
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 实名认证请求
 */
data class AGRealNameVerifyRequest(
    /**
     * 真实姓名
     */
    @SerializedName("real_name")
    val realName: String,

    /**
     * 身份证号
     */
    @SerializedName("id_card")
    val idCard: String,

    /**
     * 同意协议
     */
    @SerializedName("consent_agreed")
    val consentAgreed: Boolean,

    /**
     * 协议版本
     */
    @SerializedName("consent_version")
    val consentVersion: String = "v1.0"
) : Serializable {

    /**
     * Replaces the data-class default so logged output passes name and ID number through the
     * masking helpers instead of printing the raw fields.
     */
    override fun toString(): String {
        return "AGRealNameVerifyRequest(realName=${AGIdCardValidator.maskRealName(realName)}, " +
            "idCard=${AGIdCardValidator.maskIdCard(idCard)}, consentAgreed=$consentAgreed, " +
            "consentVersion=$consentVersion)"
    }
}
