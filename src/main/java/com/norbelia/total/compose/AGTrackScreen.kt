/*
 * Records that a Compose screen was shown: one AppTracker "page_view" event each time the screen
 * enters the composition, with its route and title.
 */
package com.norbelia.total.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.norbelia.total.tracker.AppTracker

@Composable
fun AGTrackScreen(route: String, title: String) {
    LaunchedEffect(route) {
        AppTracker.trackEvent("page_view", mapOf("route" to route, "title" to title))
    }
}
