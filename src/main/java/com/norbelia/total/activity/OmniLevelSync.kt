/*
 * Keeps the chosen Omni plan level valid against the loaded plans, changing it only when the
 * current choice is no longer offered.
 */
package com.norbelia.total.activity

import androidx.compose.runtime.MutableState
import com.norbelia.total.bean.OmniVipInfoResponse

internal fun syncOmniLevel(
    isOmni: Boolean,
    activity: VipOpenActivity,
    omniInfo: MutableState<OmniVipInfoResponse?>,
    selectedOmniLevel: MutableState<Int>,
) {
    val plans = omniInfo.value?.plans ?: emptyList()
    // Returns for non-Omni flows or while no plans are loaded, so last() below never sees an empty
    // list.
    if (!isOmni || plans.isEmpty()) return
    val currentSelected = selectedOmniLevel.value
    // Keep the current selection while it is still offered; otherwise prefer level 13, else the last plan.
    if (plans.any { it.level == currentSelected }) return
    activity.selectedOmniLevelState.value = plans.firstOrNull { it.level == 13 }?.level ?: plans.last().level
}
