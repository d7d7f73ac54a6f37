/*
 * Runs cleanup when the drill effect leaves composition. The alarm is always stopped, and the
 * torch is switched off only if the flashlight state is on.
 */
package com.norbelia.earthquake.predict.ui.screens

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.norbelia.earthquake.predict.util.SafetyAudioTools

/**
 * 演练结束后清理警报、闪光灯。
 */
internal class GuardDrillDisposableEffect(
    private val context: Context,
    private val flashlightState: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        SafetyAudioTools.stopAlarm()
        // The state is read at dispose time, so its latest value decides, not the value it had at
        // construction.
        if (flashlightState.value) {
            SafetyAudioTools.setTorchEnabled(context, false)
        }
    }
}
