/*
 * Adds an ArrayList payload to the code and message inherited from NetResponse.
 */
package com.norbelia.total.bean

import java.util.ArrayList

data class NetDataListResponse<T>(
    val data: ArrayList<T>
) : NetResponse()
