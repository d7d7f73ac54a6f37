/*
 * Labels for the policy agreement screen: a bold 16 sp accept label, and a smaller 14 sp decline
 * label in muted onSurfaceVariant, so accepting stands out. Both take a RowScope, so callers
 * supply one from inside a Row, such as button content.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

@Composable
fun AgreeAndEnterText(row: RowScope) {
    Text(
        text = stringResource(R.string.agree_and_enter),
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
fun UnAgreeText(row: RowScope) {
    Text(
        text = stringResource(R.string.un_agree),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp
    )
}
