/*
 * Supplies small Compose pieces for a feedback screen: a contact icon, a two-part guide text block
 * and a submit button label. These read the Material 2 MaterialTheme (colors and typography), not
 * the Material 3 colorScheme, so they take their look from whichever Material 2 theme the caller
 * provides. Each piece only draws text or an icon, and no click handling is defined here.
 */
package com.norbelia.total.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R

@Composable
fun ContactIconContent() {
    // Tinting with the theme's primary color replaces the mipmap's own colors with one color. The
    // localized string doubles as the accessibility label.
    Icon(
        painter = painterResource(id = R.mipmap.contact_white),
        contentDescription = stringResource(R.string.contact_customer_service),
        tint = MaterialTheme.colors.primary
    )
}

@Composable
fun FeedBackGuideContent() {
    // Shows a bold subtitle1 title, then a 6 dp gap, then a description at 70% opacity so it reads
    // as secondary text.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.feed_back_guide),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold)
        )
        Spacer(Modifier.height(6.dp))
        // The 20 sp line height overrides the line height of the body1 style for the multi-line
        // description.
        Text(
            text = stringResource(id = R.string.feed_back_guide_desc),
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
            lineHeight = 20.sp,
            style = MaterialTheme.typography.body1,
        )
    }
}

/**
 * The RowScope receiver means it can only be placed inside a Row, such as a button's content
 * lambda. With no color given, it takes the surrounding content color.
 */
@Composable
fun RowScope.SubmitButtonText() {
    Text(
        text = stringResource(id = R.string.submit),
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
}
