/*
 * Shared code and message base for the typed response wrappers.
 */
package com.norbelia.total.bean

open class NetResponse(
    val code: Int = 0,
    val message: String = ""
) {
    /**
     * Codes 200, 20000 and the default 0 all count as success.
     */
    val isSuccess: Boolean
        get() = code == 200 || code == 20000 || code == 0
}
