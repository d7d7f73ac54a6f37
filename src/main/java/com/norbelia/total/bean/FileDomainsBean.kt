/*
 * The hosts of the file service: the upload host and the host of the other file endpoints.
 */
package com.norbelia.total.bean

data class FileDomainsBean(
    val uploads: String = "",
    val others: String = ""
)
