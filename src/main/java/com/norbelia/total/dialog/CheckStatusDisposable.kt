/*
 * Compose effect cleanup that cancels a bind-status checking job and removes its lifecycle
 * observer together when the effect leaves composition.
 */
package com.norbelia.total.dialog

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.Job

private class CheckStatusDisposable(
    private val checkStatusJob: Job,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        checkStatusJob.cancel()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
