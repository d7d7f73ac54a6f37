/*
 * Draws one tappable row inside a card, with a bold title on the left and, on the right, a bold
 * subtitle followed by an optional forward arrow. The whole row is clickable and calls onClick, so
 * the caller decides what a tap does. showArrow defaults to true and only hides the icon; the row
 * stays clickable either way. No state is kept here, and every value comes from the parameters.
 */
package com.norbelia.total.activity.integral.withdraw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.ui.COLOR_999999
import com.norbelia.total.ui.SizeBox
import com.norbelia.total.ui.compose.AGText33
import com.norbelia.total.ui.compose.AGText99

import unnamed.CardModify

@Composable
fun BindingWithdrawItems(
    title: String,
    subtitle: String,
    showArrow: Boolean = true,
    onClick: () -> Unit
) {
    CardModify({
        // SpaceBetween pushes the title and the subtitle group to opposite ends. Because clickable
        // comes after fillMaxWidth, the tap area spans the full width of the row.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() }
        ) {
            AGText33(
                title,
                TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                Modifier
                    .padding(vertical = 8.dp)
                    .weight(1f)
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                AGText99(
                    subtitle,
                    TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                    Modifier.padding(vertical = 8.dp)
                )
                SizeBox(10)
                if (showArrow) {
                    Icon(
                        painter = rememberVectorPainter(Icons.Filled.ArrowForward),
                        contentDescription = null,
                        tint = COLOR_999999
                    )
                }
            }
        }
    })
}
