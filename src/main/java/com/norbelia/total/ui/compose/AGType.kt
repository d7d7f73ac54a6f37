/*
 * Supplies a Material typography for Compose theming.
 */
package com.norbelia.total.ui.compose

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only body1 is set, to 16sp normal weight in the default font; every other style keeps
 * Typography's defaults.
 */
val AGTypography: Typography = Typography(
    body1 = TextStyle(
        fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal, fontSize = 16.sp
    )
)
