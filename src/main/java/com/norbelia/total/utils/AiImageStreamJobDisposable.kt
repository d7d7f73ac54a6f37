/*
 * Cancels the stream job held in shared state when the DisposableEffect leaves composition; a null
 * job is ignored.
 */
package com.norbelia.total.utils

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class AiImageStreamJobDisposable(private val streamJob: MutableState<Job?>) : DisposableEffectResult {
    override fun dispose() {
        streamJob.value?.cancel()
    }
}
