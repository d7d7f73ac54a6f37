/*
 * The free-trial quota of this app for the user.
 */
package com.norbelia.total.bean

data class TrialQuotaSnapshot(
    val enabled: Boolean = false,
    val totalCount: Int = 0,
    val usedCount: Int = 0,
    val remainingCount: Int = 0,
    val isReviewVersion: Boolean = false,
    val appKey: String = ""
)
