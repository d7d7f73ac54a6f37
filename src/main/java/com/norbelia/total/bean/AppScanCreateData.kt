/*
 * A new app-scan login session: its ticket and the URL its QR code carries.
 */
package com.norbelia.total.bean

data class AppScanCreateData(
    val ticket: String = "",
    val qrUrl: String = ""
)
