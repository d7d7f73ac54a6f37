/*
 * Supplies small composables for screen slots: icons whose accessibility descriptions come from
 * string resources, a fixed "VIP" text, and several empty bodies that draw nothing. A caller can
 * pass an empty body to fill a required composable slot with nothing visible.
 */
package com.norbelia.total.ui.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowOutward
import androidx.compose.material.icons.filled.HdrAuto
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

@Composable
fun emptyPlaceholder() {}

@Composable
fun myAccountIcon() {
    Icon(
        imageVector = Icons.Filled.ArrowOutward,
        contentDescription = stringResource(R.string.my_account)
    )
}

@Composable
fun aiAssistantIcon() {
    Icon(
        imageVector = Icons.Filled.HdrAuto,
        contentDescription = stringResource(R.string.ai_assistant)
    )
}

/**
 * The scope parameter is never read, so this call emits nothing, like the other empty bodies.
 */
@Composable
fun emptyRowContent(scope: RowScope) {}

@Composable
fun emptyContent() {}

@Composable
fun emptyBlock() {}

@Composable
fun vipText() {
    Text(text = "VIP")
}

@Composable
fun recommendedIcon() {
    Icon(
        imageVector = Icons.Filled.Home,
        contentDescription = stringResource(R.string.recommended_for_you)
    )
}
