/*
 * Gson-mapped, Serializable status record: two membership flags, an expiry time, a status text and
 * a nested quota object.
 */
package com.norbelia.total.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The quota field defaults to a fresh instance, so it is non-null when its key is absent from the
 * JSON.
 */
@Keep
data class OmniUserStatusInfo(
    @SerializedName("is_omni_vip")
    val is_omni_vip: Boolean = false,
    @SerializedName("is_permanent")
    val is_permanent: Boolean = false,
    @SerializedName("expiry_time")
    val expiry_time: Long = 0,
    @SerializedName("status_desc")
    val status_desc: String = "",
    @SerializedName("cloud_quota")
    val cloud_quota: OmniCloudQuotaInfo = OmniCloudQuotaInfo()
): Serializable
