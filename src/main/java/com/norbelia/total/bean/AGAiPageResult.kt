/*
 * One page of a paged AI endpoint (sessions or messages).
 */
package com.norbelia.total.bean

data class AGAiPageResult<T>(
    val list: List<T> = emptyList(),
    val total: Int = 0
)
