/*
 * Two empty RowScope composables for a banner's start and end slots; neither draws anything.
 */
package com.norbelia.total.ui.compose

import androidx.compose.runtime.Composable

@Composable
fun androidx.compose.foundation.layout.RowScope.bannerContentStart() {
}

@Composable
fun androidx.compose.foundation.layout.RowScope.bannerContentEnd() {
}
