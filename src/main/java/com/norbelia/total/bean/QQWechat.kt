/*
 * The support contacts (QQ and WeChat) of an app; normalized trims them.
 */
package com.norbelia.total.bean

data class QQWechat(
    val qq: String? = null,
    val wechat: String? = null
) {
    fun normalized(): QQWechat = QQWechat(qq?.trim().orEmpty(), wechat?.trim().orEmpty())
}
