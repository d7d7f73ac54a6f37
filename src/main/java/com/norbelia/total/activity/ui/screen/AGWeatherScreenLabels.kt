/*
 * Labels of the weather screen's dialogs, chips and buttons, and the picture above its retry
 * message.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

/**
 * A 64dp decorative image drawn above the retry message. Its content description is null, so
 * screen readers skip it.
 */
@Composable
fun emptyColumnContent() {
    Image(painterResource(R.mipmap.weather_icon_1), contentDescription = null, modifier = Modifier.size(64.dp))
}

@Composable
fun addCityText() {
    // Each label reads its text from string resources, so it follows the app's current locale.
    Text(stringResource(R.string.weather_add_city))
}

@Composable
fun inputCityHint() {
    Text(stringResource(R.string.weather_input_city_hint))
}

@Composable
fun confirmButton() {
    Text(stringResource(R.string.confirm))
}

@Composable
fun cancelButton() {
    Text(stringResource(R.string.cancel))
}

/**
 * This matches cancelButton but uses the theme's secondary color. cancelButton takes the button's
 * default content color.
 */
@Composable
fun cancelSecondaryButton() {
    Text(stringResource(R.string.cancel), color = MaterialTheme.colorScheme.secondary)
}

@Composable
fun openButton() {
    // A plain text label, styled by whichever button hosts it.
    Text(stringResource(R.string.weather_open))
}
