/*
 * State of a pull-to-refresh: loading, and whether the last load succeeded.
 */
package com.norbelia.total.bean

data class RefreshState(
    val loading: Boolean = false,
    val success: Boolean = false
) {
    val isRefreshing: Boolean get() = loading
}
