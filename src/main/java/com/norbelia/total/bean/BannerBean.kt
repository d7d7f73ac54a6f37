/*
 * One banner of the banner endpoint.
 */
package com.norbelia.total.bean

data class BannerBean(
    val id: Long = 0,
    val image_url: String = "",
    val link_url: String = ""
)
