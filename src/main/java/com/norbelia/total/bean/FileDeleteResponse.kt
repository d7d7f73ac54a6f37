/*
 * Answer of the file-delete endpoint.
 */
package com.norbelia.total.bean

data class FileDeleteResponse(
    val delete: Boolean = false
)
