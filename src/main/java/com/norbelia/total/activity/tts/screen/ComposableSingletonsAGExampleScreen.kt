/*
 * Supplies the example screen's top-bar pieces as reusable composable lambdas: a weighted title,
 * and a back-arrow icon whose contentDescription gives screen readers the localized back label.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.norbelia.total.R

internal val exampleLibLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.ag_tts_example_lib), fontWeight = FontWeight.Bold)
}

internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.ag_common_back))
}
