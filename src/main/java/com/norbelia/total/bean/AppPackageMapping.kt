/*
 * The app key and platform that the backend maps this package to.
 */
package com.norbelia.total.bean

data class AppPackageMapping(
    val app_key: String = "",
    val platform: String = "android"
)
