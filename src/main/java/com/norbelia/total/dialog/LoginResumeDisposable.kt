/*
 * Compose effect cleanup that removes a lifecycle observer when the effect leaves composition, so
 * the observer stops receiving events after that.
 */
package com.norbelia.total.dialog

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LoginResumeDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val loginResumeObserver: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(loginResumeObserver)
    }
}
