/*
 * Implements a clipboard manager that holds nothing. Every read reports an empty clipboard, and
 * every write is discarded.
 */
package com.norbelia.total.ui.compose

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal object AGNoOpClipboardManager : ClipboardManager {
    /**
     * The getter returns null and hasText returns false, so callers always see an empty clipboard.
     */
    override fun getText() = null
    override fun setText(text: AnnotatedString) {}
    override fun hasText() = false

    /**
     * ClipEntry is an experimental Compose API, so each override that uses it needs this opt-in.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    override fun getClip(): ClipEntry? = null

    @OptIn(ExperimentalComposeUiApi::class)
    override fun setClip(clipEntry: ClipEntry?) {}
}
