/*
 * Builds a plain debug test screen: AGDebugThemeContent wraps DebugTestPageContent in
 * AGThemeCompose, so the page's background and text colors come from the color scheme that theme
 * provides. The page is a full-size column that shows one localized description below a fixed gap
 * at the top.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.ui.compose.components.AGThemeCompose

/**
 * Entry point for hosting the debug page. Calling DebugTestPageContent on its own renders it with
 * whatever MaterialTheme is already in scope instead of AGThemeCompose.
 */
@Composable
fun AGDebugThemeContent() {
    AGThemeCompose {
        DebugTestPageContent()
    }
}

@Composable
fun DebugTestPageContent() {
    // The background is painted from the theme on a full-size column, so the whole screen is
    // covered even though the column holds only one text.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A fixed 50 dp gap moves the description down from the top edge.
        Spacer(Modifier.height(50.dp))
        Text(
            text = stringResource(R.string.debug_test_page_desc),
            color = MaterialTheme.colorScheme.onBackground
        )
    }
}
