/*
 * Serves as a Compose effect's disposal result, cancelling the stream job held in the state when
 * the effect leaves; when no job is held, nothing happens.
 */
package com.norbelia.total.utils

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class StreamJobDisposable(
    private val streamJobState: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        streamJobState.value?.cancel()
    }
}
