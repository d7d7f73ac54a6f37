/*
 * Renders one settings row made of an optional checkbox, an optional 30dp icon, and a title with
 * an optional dimmed summary. The row keeps no state of its own. The caller owns `checked` and
 * must recompose with the value it receives through onCheckedChange, or the box will not change.
 * Tapping anywhere on the row and tapping the box both report the new value through that same
 * callback.
 */
package com.norbelia.total.ui.compose

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.ui.SizeBox

@Composable
fun AGPreferenceCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    title: String,
    summary: String? = null,
    hideCheckbox: Boolean = false,
    iconRes: Int? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.surface)
            .padding(vertical = 8.dp)
            .clickable {
                // Sends the inverse of the current value: checked=true sends false. When
                // hideCheckbox is set, this row click is the only way to toggle.
                onCheckedChange(!checked)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        if (!hideCheckbox) {
            // The box passes its own proposed value to the same callback, so it agrees with the
            // row click.
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange
            )
        }

        if (iconRes != null) {
            3.SizeBox()
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(30.dp)
            )
        }

        Column(
            modifier = Modifier.padding(start = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = MaterialTheme.colors.onSurface,
                style = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            )

            // TextUtils.isEmpty is true for both null and "", so the summary!! below cannot throw,
            // and an empty summary adds neither spacing nor a second line.
            if (!TextUtils.isEmpty(summary)) {
                3.SizeBox()
                Text(
                    text = summary!!,
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.8f),
                    style = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            }
        }
    }
}
