/*
 * What the server tells a scanning device about the client that shows the QR code.
 */
package com.norbelia.total.bean

data class AppScanScannedResult(
    val appName: String = "",
    val clientType: String = "",
    val clientIp: String = ""
)
