/*
 * Adds a single payload of any type to NetResponse's code and message.
 */
package com.norbelia.total.bean

data class NetDataResponse<T>(
    val data: T
) : NetResponse()
