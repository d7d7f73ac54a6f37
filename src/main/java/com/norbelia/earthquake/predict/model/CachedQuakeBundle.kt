/*
 * Bundles CENC, USGS and EEW lists with a sync-time text, all defaulting to empty.
 */
package com.norbelia.earthquake.predict.model

data class CachedQuakeBundle(
    val cencList: List<QuakeEvent> = emptyList(),
    val usgsList: List<QuakeEvent> = emptyList(),
    val eewList: List<EewBannerInfo> = emptyList(),
    val syncedAtText: String = ""
)
