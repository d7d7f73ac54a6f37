/*
 * Shows a centered empty-state placeholder: a 100 dp icon, optionally followed by a 10 dp gap and
 * a line of text. The icon tint and the text color both come from `color`, which defaults to the
 * surrounding content color.
 */
package com.norbelia.total.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

@Composable
fun AGEmpty(text: String = "", color: Color = LocalContentColor.current, modifier: Modifier = Modifier) {

    // The caller's modifier is applied first and fillMaxSize is appended to it, so the box always
    // fills the space it is given.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
            ) {
            Icon(
                painter = painterResource(id = R.drawable.empty),
                contentDescription = null,
                modifier = Modifier.size(100.dp), tint = color)

            // With empty text, which is the default, both the gap and the Text are skipped, so
            // only the icon shows.
            if (text.isNotEmpty()){
                SizeBox(10)
                Text(text = text, color = color, style = MaterialTheme.typography.bodyLarge)
            }
        }

    }

}
