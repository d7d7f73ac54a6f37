/*
 * Serializable monthly points quota whose JSON keys are pinned by SerializedName so Gson maps the
 * snake_case names.
 */
package com.norbelia.total.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * monthly_limit defaults to 2000, while used and remaining points default to zero.
 */
data class OmniCloudQuotaInfo(
    val active: Boolean = false,
    @SerializedName("period_month")
    val period_month: String = "",
    @SerializedName("monthly_limit")
    val monthly_limit: Int = 2000,
    @SerializedName("used_points")
    val used_points: Int = 0,
    @SerializedName("remaining_points")
    val remaining_points: Int = 0
) : Serializable
