/*
 * Builds a screen frame: a top bar with a title, an optional subtitle and icon, caller actions and
 * a back button, over a full-width column of caller content with an optional floating action
 * button. AGBack resolves a string resource and hands everything to AGBackString, which does all
 * the layout. Bar colors follow the light or dark theme, and one content color is shared by the
 * title, the icons and the action slot. The back button either calls the caller's onBack or closes
 * the hosting Activity.
 */
package com.norbelia.total.ui.compose

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme as Material3Theme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.ui.getContrastingTextColor

/**
 * Looks up titleRes with stringResource and passes it, with every other argument unchanged, to
 * AGBackString, so both entry points render the same.
 */
@Composable
fun AGBack(
    @StringRes titleRes: Int,
    @DrawableRes iconRes: Int? = null,
    onBack: () -> Unit = {},
    interceptBack: Boolean = false,
    rowContent: @Composable RowScope.() -> Unit = {},
    columnContent: @Composable ColumnScope.() -> Unit,
    fabContent: @Composable () -> Unit = {},
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    showNavIcon: Boolean = true,
) {
    AGBackString(
        title = stringResource(titleRes),
        rowContent = rowContent,
        iconRes = iconRes,
        onBack = onBack,
        interceptBack = interceptBack,
        columnContent = columnContent,
        fabContent = fabContent,
        modifier = modifier,
        subtitle = subtitle,
        showNavIcon = showNavIcon
    )
}

@Composable
fun AGBackString(
    title: String,
    rowContent: @Composable RowScope.() -> Unit = {},
    @DrawableRes iconRes: Int? = null,
    onBack: () -> Unit = {},
    interceptBack: Boolean = false,
    columnContent: @Composable ColumnScope.() -> Unit,
    fabContent: @Composable () -> Unit = {},
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    showNavIcon: Boolean = true,
) {
    AGThemeCompose {
        // The context is captured here during composition because the back button's click lambda
        // runs outside composition, where LocalContext cannot be read.
        val context = LocalContext.current

        // Light theme: colored bar with contrasting text; dark theme: surface-colored bar
        val topBarColor = if (MaterialTheme.colors.isLight) {
            // The light or dark check reads the Material 2 colors, but the dark branch takes its
            // surface color from the Material 3 scheme, so both themes feed the same bar.
            MaterialTheme.colors.primary
        } else {
            Material3Theme.colorScheme.surface
        }
        // The same light check picks the content color: on a light theme it is chosen by
        // getContrastingTextColor against the primary bar color, and on a dark theme it is the
        // Material 3 onSurface color.
        val topBarContentColor =
            if (MaterialTheme.colors.isLight) getContrastingTextColor(
                topBarColor
            ) else Material3Theme.colorScheme.onSurface
        // The Scaffold's paddingValues passed to the body include the top bar's height, so the
        // column starts below the bar.
        Scaffold(
            topBar = {
                Surface(
                    color = topBarColor,
                    elevation = if (MaterialTheme.colors.isLight) 4.dp else 0.dp
                ) {
                    // The TopAppBar is transparent with zero elevation, so the enclosing Surface
                    // supplies both the color and the 4dp light-theme shadow. Only the bar itself
                    // is padded for the status bar, so the Surface color reaches up behind it.
                    TopAppBar(
                        title = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // With a null iconRes no icon slot is laid out, and the title
                                // starts at the left edge of the title area.
                                iconRes?.let { res ->
                                    IconButton(onClick = {}) {
                                        Icon(
                                            painter = painterResource(id = res),
                                            contentDescription = title,
                                            tint = topBarContentColor
                                        )
                                    }
                                }
                                // A subtitle of null or "" falls through to the single-line title.
                                // For example, subtitle = "" gives null from takeIf, so the elvis
                                // branch draws only the title. Any non-empty subtitle gives a
                                // two-line column, because let returns the Column's Unit and not
                                // null.
                                subtitle?.takeIf { it.isNotEmpty() }?.let { sub ->
                                    Column(verticalArrangement = Arrangement.Center) {
                                        Text(
                                            text = title,
                                            color = topBarContentColor,
                                            style = Material3Theme.typography.titleMedium
                                        )
                                        // The subtitle uses the bar content color at 80% alpha, so
                                        // it stays the same hue but reads as secondary to the
                                        // title.
                                        Text(
                                            text = sub,
                                            color = topBarContentColor.copy(alpha = 0.8f),
                                            style = Material3Theme.typography.bodySmall
                                        )
                                    }
                                } ?: Text(
                                    text = title,
                                    color = topBarContentColor,
                                    style = Material3Theme.typography.titleMedium
                                )
                            }
                        },
                        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                        navigationIcon = if (showNavIcon) {
                            {
                                // Either delegate to the caller or close the hosting activity
                                IconButton(onClick = {
                                    if (interceptBack) {
                                        // If interceptBack is true but onBack keeps its default,
                                        // tapping back does nothing. If interceptBack is false and
                                        // the context is not an Activity, the safe cast gives null
                                        // and nothing happens either.
                                        onBack()
                                    } else {
                                        (context as? Activity)?.finish()
                                    }
                                }) {
                                    Icon(
                                        imageVector = Icons.Filled.ArrowBackIosNew,
                                        contentDescription = stringResource(R.string.back),
                                        tint = topBarContentColor
                                    )
                                }
                            }
                        } else null,
                        backgroundColor = Color.Transparent,
                        contentColor = topBarContentColor,
                        elevation = 0.dp,
                        actions = {
                            CompositionLocalProvider(LocalContentColor provides topBarContentColor) {
                                // The Material 3 LocalContentColor is provided here so that
                                // Material 3 icons and text in the actions slot take the bar's
                                // content color, while Material 2 children get it from the
                                // TopAppBar's contentColor.
                                rowContent()
                            }
                        }
                    )
                }
            },
            floatingActionButton = fabContent,
            backgroundColor = Material3Theme.colorScheme.background
        ) { paddingValues ->
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .background(color = Material3Theme.colorScheme.background)
                    .padding(paddingValues)
                    .windowInsetsPadding(WindowInsets.navigationBars),
                verticalArrangement = Arrangement.Top
            ) {
                // The caller's modifier comes first in the chain. The background is applied before
                // the Scaffold padding and the navigation-bar insets, so it also fills the padded
                // area, and the content begins at the top under the bar.
                columnContent()
            }
        }
    }
}

/*
 * Empty composables for the start and end slots of a back row and for top and bottom content; none
 * of them draws anything.
 */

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
