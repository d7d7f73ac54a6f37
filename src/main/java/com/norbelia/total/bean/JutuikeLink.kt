/*
 * The links of one partner promotion: H5 pages and the WeChat mini program.
 */
package com.norbelia.total.bean

data class JutuikeLink(
    val h5: String = "",
    val long_h5: String = "",
    val we_app_id: String = "",
    val original_id: String = "",
    val we_page_path: String = "",
    val we_app_info: WeAppInfo? = null
) {
    /** The mini program that the promotion opens. */
    data class WeAppInfo(
        val app_id: String? = null,
        val original_id: String? = null,
        val page_path: String? = null
    )
}
