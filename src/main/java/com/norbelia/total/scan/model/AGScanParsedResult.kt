/*
 * One scan as AGScanParser sorted it: the scanned text, its type and barcode format, and the
 * fields of that type (the others stay null). The result sheet shows and acts on these fields;
 * AGScanUtils reads the type and, for a cloud ticket, the ticket.
 */
package com.norbelia.total.scan.model

import com.google.zxing.BarcodeFormat

data class AGScanParsedResult(
    val rawContent: String,
    val type: AGScanType,
    val format: BarcodeFormat? = null,
    val textContent: String? = null,
    val url: String? = null,
    val phoneNumber: String? = null,
    val smsNumber: String? = null,
    val smsMessage: String? = null,
    val emailAddress: String? = null,
    val emailSubject: String? = null,
    val emailBody: String? = null,
    val wifiSsid: String? = null,
    val wifiPassword: String? = null,
    val wifiEncryption: String? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val contactEmail: String? = null,
    val contactCompany: String? = null,
    val contactTitle: String? = null,
    val contactAddress: String? = null,
    val productBarcode: String? = null,
    val authTicket: String? = null,
    val trustedHost: String? = null
)
