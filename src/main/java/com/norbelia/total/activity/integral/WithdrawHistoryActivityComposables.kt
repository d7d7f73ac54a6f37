/*
 * Supplies the title text and back icon for the withdraw history screen, both stateless and
 * colored with the Material 3 colorScheme's onSurface.
 */
package com.norbelia.total.activity.integral

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

@Composable
fun renderWithdrawHistoryTitle() {
    Text(
        stringResource(R.string.withdraw_hsitory),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 24.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
fun renderWithdrawHistoryBackIcon() {
    // With a null contentDescription, accessibility services treat the arrow as decorative, so any
    // spoken label has to come from the control that holds it.
    Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface
    )
}
