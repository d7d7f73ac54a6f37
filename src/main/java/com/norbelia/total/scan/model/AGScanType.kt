/*
 * The kinds of scanned content that AGScanParser tells apart. ACCOUNT_AUTH and CLOUD_TICKET are
 * the app's own sign-in codes, which AGScanUtils routes to its login flows; the others are shown
 * in the generic scan result sheet, where TEXT is the fallback for anything unrecognised.
 */
package com.norbelia.total.scan.model

enum class AGScanType {
    ACCOUNT_AUTH,
    CLOUD_TICKET,
    WIFI,
    CONTACT,
    PHONE,
    SMS,
    EMAIL,
    URL,
    PRODUCT,
    TEXT
}
