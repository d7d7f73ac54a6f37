/*
 * Empty composables for the start and end slots of a back row and for top and bottom content; none
 * of them draws anything.
 */
package com.norbelia.total.ui.compose

import androidx.compose.runtime.Composable

@Composable
fun androidx.compose.foundation.layout.RowScope.backRowContentStart() {
}

@Composable
fun androidx.compose.foundation.layout.RowScope.backRowContentEnd() {
}

@Composable
fun backContentTop() {
}

@Composable
fun backContentBottom() {
}
