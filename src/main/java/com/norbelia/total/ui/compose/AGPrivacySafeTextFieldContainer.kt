/*
 * Wraps a text field that holds private input (phone, code, password, ID): inside it there is no
 * clipboard, no text context menu or toolbar and touch-only input, so the typed text cannot be
 * copied out; the container is described to accessibility by its hint, not by the value. Callers
 * name the hint hint or label and the modifier modifier or containerModifier.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.contextmenu.provider.LocalTextContextMenuDropdownProvider
import androidx.compose.foundation.text.contextmenu.provider.LocalTextContextMenuToolbarProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Suppress("DEPRECATION", "UNUSED_PARAMETER")
@Composable
fun AGPrivacySafeTextFieldContainer(
    hint: String? = null,
    modifier: Modifier = Modifier,
    value: Any? = null,
    label: String? = null,
    containerModifier: Modifier? = null,
    currentValue: Any? = null,
    placeholder: String? = null,
    content: @Composable () -> Unit
) {
    val description = hint ?: label ?: placeholder ?: ""
    Box((containerModifier ?: modifier).semantics(mergeDescendants = false) { contentDescription = description }) {
        CompositionLocalProvider(
            LocalClipboardManager provides AGNoOpClipboardManager,
            LocalTextContextMenuToolbarProvider provides AGNoOpTextContextMenuProvider,
            LocalTextContextMenuDropdownProvider provides AGNoOpTextContextMenuProvider,
            LocalInputModeManager provides AGNoOpInputModeManager,
        ) {
            content()
        }
    }
}
