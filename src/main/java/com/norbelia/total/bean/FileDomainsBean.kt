/*
 * The domains that serve uploaded files.
 */
package com.norbelia.total.bean

data class FileDomainsBean(
    val domains: List<String> = emptyList()
)
