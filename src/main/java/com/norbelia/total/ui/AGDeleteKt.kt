/*
 * Shows a delete icon button that calls onDelete on each tap, with no accessibility content
 * description.
 */
package com.norbelia.total.ui

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable

@Composable
fun AGDelete(onDelete:()->Unit) {

    IconButton(onClick = { onDelete() }) {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null)
    }
}
