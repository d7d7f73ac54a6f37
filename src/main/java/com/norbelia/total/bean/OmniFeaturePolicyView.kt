/*
 * Serializable view of one feature's policy, holding key, name, category and desc strings, three
 * boolean flags and a list of app keys.
 */
package com.norbelia.total.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the snake_case fields carry SerializedName, so key, name, category and desc are matched by
 * property name; every flag defaults to false and app_keys to an empty list.
 */
data class OmniFeaturePolicyView(
    val key: String = "",
    val name: String = "",
    val category: String = "",
    @SerializedName("vip_free")
    val vip_free: Boolean = false,
    @SerializedName("requires_integral")
    val requires_integral: Boolean = false,
    @SerializedName("monthly_quota_eligible")
    val monthly_quota_eligible: Boolean = false,
    val desc: String = "",
    @SerializedName("app_keys")
    val app_keys: List<String> = emptyList()
) : Serializable
