/*
 * Adds a click modifier that shows no ripple or press feedback and can drop repeated taps. The
 * composed block remembers one interaction source and one guarded callback for each call site,
 * then passes both to the standard clickable with indication set to null.
 */
package com.norbelia.total.compose.ext

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role

import com.norbelia.total.utils.click.FastClickUtils

fun Modifier.noneIndicationClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    canFastClick: Boolean = false,
    onClick: () -> Unit
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        // The inspector lists enabled, the label, the role and onClick under the name clickable,
        // but it leaves out canFastClick.
        name = "clickable"
        properties["enabled"] = enabled
        properties["onClickLabel"] = onClickLabel
        properties["role"] = role
        properties["onClick"] = onClick
    }
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The callback is rebuilt only when canFastClick or onClick changes. When canFastClick is
    // false, onClick runs only if FastClickUtils.validClick(1000L) returns true.
    val guardedOnClick = remember(canFastClick, onClick) {
        {
            if (canFastClick || FastClickUtils.validClick(1000L)) onClick()
        }
    }
    Modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = guardedOnClick
    )
}
