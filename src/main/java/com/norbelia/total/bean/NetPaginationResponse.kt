/*
 * Response whose data is a NetListData, so it carries list and has_more.
 */
package com.norbelia.total.bean

data class NetPaginationResponse<T>(
    val data: NetListData<T>
) : NetResponse()
