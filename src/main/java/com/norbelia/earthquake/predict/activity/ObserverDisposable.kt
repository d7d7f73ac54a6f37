/*
 * Result of a DisposableEffect that removes the given lifecycle observer from its owner when the
 * effect is disposed, so it stops receiving events.
 */
package com.norbelia.earthquake.predict.activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
