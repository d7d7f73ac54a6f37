/*
 * Header and search composables for the screen where a country or region is chosen: a back arrow,
 * a bold 18sp title, clear and search icons, and a search label. The icons and the title take the
 * Material 3 onSurface colour. The back and clear descriptions are fixed English strings, while
 * the title and search text come from string resources.
 */
package com.norbelia.total.country

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

@Composable
fun renderBackIcon() {
    // The AutoMirrored arrow flips horizontally in right-to-left layouts.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun renderTitleText() {
    Text(
        text = stringResource(R.string.choose_country_region),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * It is file-private, so it coexists with the same-named function in the picker fragment file.
 */
@Composable
private fun renderClearIcon() {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Clear",
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
private fun renderSearchIcon() {
    // Because contentDescription is null, accessibility services treat this icon as decorative and
    // skip it.
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun renderSearchText() {
    // No colour is set here, so the text takes its colour from the surrounding text style and
    // LocalContentColor, unlike the other composables here.
    Text( text = stringResource(R.string.search))
}
