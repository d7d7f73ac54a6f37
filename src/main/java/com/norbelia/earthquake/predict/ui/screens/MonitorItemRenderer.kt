/*
 * Draws one quake card per index. It looks up the event and takes its precomputed impact by event
 * id, or computes one for the city spot if none is stored. It then passes the event, the impact,
 * the detail flag and a select callback to QuakeEventCard.
 */
package com.norbelia.earthquake.predict.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.norbelia.earthquake.predict.model.CitySpot
import com.norbelia.earthquake.predict.model.QuakeCityImpact
import com.norbelia.earthquake.predict.model.QuakeEvent
import com.norbelia.earthquake.predict.util.SeismicPhysics

/**
 * 渲染监测列表中的单条地震事件；缺少预先计算的影响时按城市位置现场计算。
 */
internal class MonitorItemRenderer(
    private val events: List<QuakeEvent>,
    private val impacts: Map<String, QuakeCityImpact>,
    private val spot: CitySpot,
    private val showDetails: Boolean,
    private val onSelect: (QuakeEvent) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val event = events[index]
        // A computed fallback is not written back into impacts, so it is computed again on every
        // call for that event.
        val impact = impacts[event.id] ?: SeismicPhysics.computeCityImpact(event, spot)
        QuakeEventCard(
            event,
            impact,
            showDetails,
            { onSelect(event) },
        )
    }
}
