/*
 * A zero-argument click handler that stores this line's index in the caller's shared pause state.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.runtime.MutableState

internal class SetCustomPauseIndex(
    private val index: Int,
    private val customPauseIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        customPauseIndex.value = index
    }
}
