/*
 * Answer of using one free trial: whether it was allowed and the quota after it.
 */
package com.norbelia.total.bean

data class TrialConsumeResult(
    val allowed: Boolean = false,
    val enabled: Boolean = false,
    val totalCount: Int = 0,
    val usedCount: Int = 0,
    val remainingCount: Int = 0,
    val isReviewVersion: Boolean = false,
    val appKey: String = ""
)
