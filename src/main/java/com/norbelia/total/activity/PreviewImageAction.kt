/*
 * Image click callback that stores the clicked URL in shared state for the preview.
 */
package com.norbelia.total.activity

import androidx.compose.runtime.MutableState

internal class PreviewImageAction(
    private val previewImageUrl: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        previewImageUrl.value = url
    }
}
