/*
 * Gson-mapped, Serializable record for a link entry: a visibility flag, target, title and a count.
 */
package com.norbelia.total.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class OmniMatrixLinkInfo(
    val show: Boolean = true,
    val url: String = "https://vendor.example/#/omni-vip",
    val title: String = "",
    @SerializedName("eligible_count")
    val eligible_count: Int = 0
): Serializable
