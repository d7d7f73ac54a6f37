/*
 * Gson-mapped, Serializable record for one plan: level, key, name, day count, current and original
 * price, badge and description.
 */
package com.norbelia.total.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Gson finds a no-arg constructor and absent keys keep these
 * values.
 */
@Keep
data class OmniPlanItem(
    val level: Int = 11,
    val key: String = "",
    val name: String = "",
    val days: Int = 31,
    val price: Double = 0.0,
    @SerializedName("origin_price")
    val origin_price: Double = 0.0,
    val badge: String = "",
    val desc: String = ""
): Serializable
