/*
 * Copy callback for a chat message: it puts the text on the clipboard as an annotated string, then
 * shows a success toast.
 */
package com.norbelia.total.activity

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.norbelia.total.R
import com.hjq.toast.Toaster

internal class CopyMessageAction(
    private val clipboardManager: ClipboardManager,
) : (String) -> Unit {
    override fun invoke(content: String) {
        clipboardManager.setText(AnnotatedString(content))
        Toaster.i(R.string.copy_success)
    }
}
