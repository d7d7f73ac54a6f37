/*
 * Holds seven fixed composable lambdas for the order list screen: a bold title, a back arrow, an
 * inbox icon, a loading row and three 12sp action labels. Each is an object val, so it is built
 * once and reused on every recomposition. None captures state, so strings and colors are read from
 * resources and the current MaterialTheme each time it composes.
 */
package com.norbelia.total.activity.order

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R

// Shared composable lambdas used by the order list screen.
internal object ComposableSingletonsAGOrderListActivityKt {
    /**
     * The my_order string is resolved at composition, so the title follows the current locale.
     */
    val `lambda-1`: @Composable () -> Unit = {
        val label = stringResource(R.string.my_order)
        Text(text = label, color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
    val `lambda-2`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = MaterialTheme.colorScheme.onSurface)
    }
    val `lambda-3`: @Composable () -> Unit = {
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            // A null contentDescription marks this 40dp inbox icon as decorative, so accessibility
            // services skip it.
            Icon(imageVector = Icons.Filled.Inbox, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
        }
    }
    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item. It centers a
     * 28dp indeterminate spinner in a full-width, 16dp-padded row.
     */
    val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp)
        }
    }
    /**
     * The RowScope receiver fits row-shaped content slots such as button content. No color is set,
     * so the text takes the enclosing content color.
     */
    val `lambda-5`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.confirm_the_goods)
        Text(text = label, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    /**
     * This label is primary-colored, while the buy-again label below uses onSurface.
     */
    val `lambda-6`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.view_logistics)
        Text(text = label, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
    }
    val `lambda-7`: @Composable RowScope.() -> Unit = {
        val label = stringResource(R.string.buy_again)
        Text(text = label, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp)
    }
}
