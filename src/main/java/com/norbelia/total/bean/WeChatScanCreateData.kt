/*
 * A new WeChat-scan sign-in session: its scene id and QR URL.
 */
package com.norbelia.total.bean

data class WeChatScanCreateData(
    val scene_id: String = "",
    val qr_url: String = ""
)
