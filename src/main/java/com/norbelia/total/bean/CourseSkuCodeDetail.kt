/*
 * A created payment order: the QR/H5 pay data and the WeChat Pay request fields.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class CourseSkuCodeDetail(
    val courseSkuCode: String = "",
    val h5_url: String = "",
    val prepay_id: String = "",
    val mch_id: String = "",
    val nonce_str: String = "",
    val timestamp: String = "",
    val package_value: String = "",
    val sign: String = ""
) : Serializable
