/*
 * Re-reads the VIP and trial state after an export and bumps the counter that the screens key
 * their VIP surfaces on, so the top-bar capsule, the trial banner and the cost tags show what the
 * export's paywall left behind. trialState is true while the cached trial quota still has a use.
 */
package com.norbelia.earthquake.predict.activity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.norbelia.total.utils.AGTrialQuotaManager
import com.norbelia.total.utils.AGVipUtils

internal fun refreshVipAndTrialState(
    vipState: MutableState<Boolean>,
    trialState: MutableState<Boolean>,
    refreshCounter: MutableIntState
) {
    vipState.value = AGVipUtils.isVip()
    trialState.value = AGTrialQuotaManager.cachedSnapshot?.let { it.enabled && it.remainingCount > 0 } ?: false
    refreshCounter.intValue += 1
}
