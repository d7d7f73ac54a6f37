/*
 * Renders a preference row: a header with a title, an optional reset button and the current
 * number, and below it an icon beside a slider bounded by min and max. The composable keeps no
 * state of its own. The caller passes the current value and gets every change through
 * onValueChange, so it must store the new value and recompose for the slider or label to move.
 * Both the reset button and slider drags report through that same callback.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.norbelia.total.R

@Composable
fun AGPreferenceSlider(
    value: Float,
    @DrawableRes iconRes: Int,
    @StringRes labelRes: Int? = null,
    @StringRes titleRes: Int,
    min: Float = 0f,
    max: Float = 32f,
    defaultValue: Float? = null,
    displayValue: Float? = null,
    resetValue: Float? = null,
    labelText: String = "",
    onValueChange: (Float) -> Unit,
) {
    val painter = painterResource(iconRes)
    val titleString = stringResource(titleRes)
    // labelRes wins over labelText; with neither given the label is empty, so only the
    // parenthesized number shows.
    val labelString = if (labelRes != null) stringResource(labelRes) else labelText

    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = titleString,
                style = MaterialTheme.typography.subtitle1,
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button shows only when a default exists, the value differs from it exactly,
                // and the value lies inside the range; with min 0, max 32 and default 16, a value
                // of 20 shows it, while 16 or 40 hide it.
                if (defaultValue != null && value != defaultValue && value >= min && value <= max) {
                    Button(
                        onClick = { onValueChange(defaultValue) }
                    ) {
                        Text(
                            text = stringResource(
                                R.string.default_reset,
                                String.format("%.2f", resetValue ?: defaultValue)
                            ),
                            modifier = Modifier.padding(end = 8.dp),
                            style = MaterialTheme.typography.body2
                        )
                    }
                }
                Text(
                    text = labelString + "(" + String.format("%.2f", displayValue ?: value) + ")",
                    style = MaterialTheme.typography.body2
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title doubles as the icon's accessibility description.
            Icon(
                painter = painter,
                contentDescription = titleString,
                modifier = Modifier
                    .size(40.dp)
                    .padding(end = 8.dp),
                tint = MaterialTheme.colors.primary
            )
            // The slider draws whatever value it is given, so a drag has no visible effect until
            // the caller feeds the new value back.
            Slider(
                value = value,
                onValueChange = { onValueChange(it) },
                valueRange = min..max
            )
        }
    }
}
