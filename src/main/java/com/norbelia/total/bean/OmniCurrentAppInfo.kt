/*
 * Serializable state of the current app, holding its key, package name and VIP flags, with JSON
 * keys pinned by SerializedName.
 */
package com.norbelia.total.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * omni_vip_eligible defaults to true, is_app_vip to false and app_vip_expiry_time to 0L.
 */
data class OmniCurrentAppInfo(
    @SerializedName("app_key")
    val app_key: String = "",
    @SerializedName("package_name")
    val package_name: String = "",
    @SerializedName("omni_vip_eligible")
    val omni_vip_eligible: Boolean = true,
    @SerializedName("is_app_vip")
    val is_app_vip: Boolean = false,
    @SerializedName("app_vip_expiry_time")
    val app_vip_expiry_time: Long = 0L
) : Serializable
