/*
 * Holds seven fixed composable lambdas for the order detail screen: a back arrow, a shipping icon,
 * a copy icon and four action labels. Each is an object val, built once and reused across
 * recompositions. None captures state, so strings and colors resolve from resources and
 * MaterialTheme when it composes.
 */
package com.norbelia.total.activity.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

// Shared composable lambdas used by the order detail screen.
internal object ComposableSingletonsOrderDetailActivityKt {
    val `lambda-1`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onSurface)
    }
    val `lambda-2`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.LocalShipping, contentDescription = null, modifier = Modifier.padding(8.dp).size(24.dp), tint = MaterialTheme.colorScheme.onPrimaryContainer)
    }
    val `lambda-3`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
    }
    /**
     * At 12sp, this label is smaller than the three 13sp labels below.
     */
    val `lambda-4`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.modify)
        Text(text = label, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
    }
    val `lambda-5`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.view_logistics)
        Text(text = label, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
    }
    /**
     * No color is given, so the text inherits the enclosing content color. Bold weight sets it
     * apart from its neighbours.
     */
    val `lambda-6`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.confirm_the_goods)
        Text(text = label, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
    val `lambda-7`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.buy_again)
        Text(text = label, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
    }
}
