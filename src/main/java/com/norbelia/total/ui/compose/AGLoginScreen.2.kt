/*
 * Draws a 20dp close icon for the login screen, tinted with the Material 3 theme's onSurface
 * color.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun loginCloseIconContent() {
    // With a null contentDescription, accessibility services treat the icon as decorative and do
    // not read it.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}
