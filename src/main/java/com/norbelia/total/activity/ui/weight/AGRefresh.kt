/*
 * The load state of a page section that can be retried: a spinner while state is loading,
 * otherwise the caller's content, the message and a retry button that calls onRefresh.
 */
package com.norbelia.total.activity.ui.weight

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.bean.RefreshState

@Composable
fun AGRefresh(
    text: String,
    state: RefreshState,
    onRefresh: () -> Unit,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (state.loading) {
            CircularProgressIndicator()
        } else {
            content()
            Text(text = text, textAlign = TextAlign.Center)
            Button(onClick = onRefresh) { Text(stringResource(R.string.retry)) }
        }
    }
}
