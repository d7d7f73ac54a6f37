/*
 * Fetches entry records on the IO dispatcher and writes a member entry and a VIP card entry into
 * two Compose states for the screen to read.
 */
package com.norbelia.total.activity.integral

import androidx.compose.runtime.MutableState
import com.norbelia.total.bean.JutuikeEntry
import com.norbelia.total.net.api.BaseApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadJutuikeEntries(
    isYouthMode: Boolean,
    isRestricted: Boolean,
    isYyb: Boolean,
    jutuikeMemberEntry: MutableState<JutuikeEntry?>,
    jutuikeVipCardEntry: MutableState<JutuikeEntry?>,
) {
    // In youth, restricted or YYB mode, or when the request throws, no state is written and both
    // keep their current values.
    if (isYouthMode || isRestricted || isYyb) return
    val resp = try {
        withContext(Dispatchers.IO) {
            BaseApi.jutuikeApi.getEntries()
        }
    } catch (e: Exception) {
        return
    }
    try {
        // A null list sets both states to null; for codes [vip_card, x] the member entry is x and
        // the VIP entry is vip_card.
        val list = resp.data ?: emptyList()
        // Prefer the "all" entry, otherwise the first entry that is not the VIP card
        val memberEntry = list.firstOrNull { it.code == "all" } ?: list.firstOrNull { it.code != "vip_card" }
        jutuikeMemberEntry.value = memberEntry
        val vipEntry = list.firstOrNull { it.code == "vip_card" }
        jutuikeVipCardEntry.value = vipEntry
    } catch (e: Exception) {
    }
}
