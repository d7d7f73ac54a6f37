/*
 * Holds a list of items plus a has_more integer, zero by default.
 */
package com.norbelia.total.bean

import java.util.ArrayList

data class NetListData<T>(
    val list: ArrayList<T>,
    val has_more: Int = 0
)
