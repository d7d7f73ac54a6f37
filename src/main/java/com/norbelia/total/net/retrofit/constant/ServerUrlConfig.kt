/*
 * Holds the backend base URLs used by the network layer, where each getter returns a value set at
 * runtime if there is one and otherwise a test or production default chosen by AGBase.mDebug. The
 * Go URL is the main one: overrideBaseUrl, ANGUO_GO_BASE_URL and ANGUO_BASE_URL all read and write
 * through overrideGoBaseUrl, while the deprecated PHP and API names go through overridePhpBaseUrl.
 * Defaults are worked out again on every read, so a later setter call or a change to AGBase.mDebug
 * shows on the next access.
 */
package com.norbelia.total.net.retrofit.constant

import com.norbelia.total.AGBase

object ServerUrlConfig {

    /**
     * 服务器地址类型
     */

    /**
     * php 后端API Domain
     */
    @Deprecated("")
    const val API_DOMAIN_PHP = "api_domain_php"

    /**
     * api  API Domain
     */
    @Deprecated("")
    const val API_DOMAIN_API = "api_domain_api"

    /**
     * go 后端API Domain
     */
    const val API_DOMAIN_GO = "api_domain_go"

    /**
     * 其他服务API Domain
     */
    const val API_DOMAIN_OTHERS = "api_domain_others"

    private const val TAG = "ServerUrlConfig"

    /**
     * Null until the matching setter runs, and null means the getter falls back to its debug or
     * release default.
     */
    private var customPhpBaseUrl: String? = null

    private var customGoBaseUrl: String? = null

    @Deprecated(message = "ANGUO_PHP_BASE_URL 已经废弃,  使用 ANGUO_GO_BASE_URL")
    val ANGUO_PHP_BASE_URL: String
        get() = overridePhpBaseUrl


    var overrideBaseUrl: String
        get() {
            return overrideGoBaseUrl
        }
        set(value) {
            overrideGoBaseUrl = value
        }
    fun getOverrideGoBaseUrl(): String = overrideGoBaseUrl

    var overrideGoBaseUrl: String
        @JvmName("overrideGoBaseUrlValue") get() {
            // A custom value wins even in debug mode, and AGBase.mDebug picks the test or
            // production host only when none was set.
            return customGoBaseUrl ?: if (AGBase.mDebug) {
                "https://t-go.backend.example"
            } else {
                "https://go.backend.example"
            }
        }
        set(value) {
            customGoBaseUrl = value
        }

    @Deprecated(message = "自定义的 PHP 服务器地址已经废弃,  使用  customGoBaseUrl")
    var overridePhpBaseUrl: String
        get() {
            return customPhpBaseUrl ?: if (AGBase.mDebug) {
                "https://t-api.backend.example"
            } else {
                "https://api.backend.example"
            }
        }
        set(value) {
            customPhpBaseUrl = value
        }

    val ANGUO_GO_BASE_URL: String
        get() = overrideGoBaseUrl

    @Deprecated(message = "ANGUO_API_BASE_URL 已经废弃,  使用 ANGUO_GO_BASE_URL")
    val ANGUO_API_BASE_URL: String
        get() = overridePhpBaseUrl


    val ANGUO_BASE_URL: String
        get() {
            return overrideGoBaseUrl
        }

}
