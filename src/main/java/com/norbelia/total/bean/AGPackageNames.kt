package com.norbelia.total.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 包名类
 */
data class AGPackageNames(

    /**
     * 包名
     */
    val package_name: String = "",

    /**
     * appKey
     */
    @SerializedName(value = "app_key",alternate = ["appKey"])
    val app_key: String = "",

    /**
     * 平台
     */
    @SerializedName(value = "platform",alternate = ["platForm"])
    val platform: String = "android"

) : Serializable
