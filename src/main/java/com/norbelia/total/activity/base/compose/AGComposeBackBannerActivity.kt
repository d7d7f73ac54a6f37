/*
 * Lets a subclass supply only its main content, which is laid out in a full-width column below the
 * back-title screen that the parent class builds.
 */
package com.norbelia.total.activity.base.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

abstract class AGComposeBackBannerActivity : AGComposeBackBaseActivity() {

    @Composable
    abstract fun ComposeMainContent()

    @Composable
    override fun ComposeBackContent() {
        // Children stack from the top and line up on the start edge, so content does not stretch
        // or center.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ComposeMainContent()
        }
    }
}
