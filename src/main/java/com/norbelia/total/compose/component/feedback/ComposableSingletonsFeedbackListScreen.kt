/*
 * Supplies the plus icon used for adding feedback, labelled for accessibility by the add_feedback
 * string.
 */
package com.norbelia.total.compose.component.feedback

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R

@Composable
internal fun addIcon() {
    Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.add_feedback))
}
