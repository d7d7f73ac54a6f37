/*
 * Provides the back-arrow icon for an image preview screen. The auto-mirrored arrow flips in
 * right-to-left layouts and is always tinted white, whatever the theme.
 */
package com.norbelia.total.activity

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R

@Composable
fun BackIconContent() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(id = R.string.back),
        tint = Color.White
    )
}
