/*
 * Renders a settings row that pairs a bold label from a string resource with a trailing Switch, an
 * optional tinted icon and optional extra text. Both the row and the Switch report the new checked
 * state through the same callback, so the caller owns the state and must pass the updated value
 * back in as checked.
 */
package com.norbelia.total.ui.compose

import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(androidx.compose.material.ExperimentalMaterialApi::class)
@Composable
fun AGSwitchItems(
    @StringRes labelRes: Int,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int? = null,
    singleLineSecondaryText: Boolean = true,
    secondaryText: (@Composable () -> Unit)? = null,
    title: String = ""
){
    // Tapping anywhere on the row sends the inverse of the current value, so checked=true gives
    // onCheckedChange(false); the Switch reports its own toggle through the same callback.
    ListItem(
        modifier = modifier.clickable { onCheckedChange(!checked) },
        icon = {
            if (iconRes != null) {
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = MaterialTheme.colors.primary
                )
            }
        },
        secondaryText = {
            if (!TextUtils.isEmpty(title)) {
                // The secondary slot shows title only when it is non-empty; the secondaryText
                // lambda goes to the overline slot instead.
                Text(
                    text = title,
                    style = TextStyle(fontWeight = FontWeight.Normal)
                )
            }
        },
        singleLineSecondaryText = singleLineSecondaryText,
        overlineText = secondaryText,
        trailing = {
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange
            )
        },
        text = {
            Text(
                text = stringResource(id = labelRes),
                style = TextStyle(fontWeight = FontWeight.Bold)
            )
        }
    )
}
