/*
 * A zero-argument click handler that passes the caller's shared pause state and this line's index
 * to setCustomPauseIndex.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.runtime.MutableState

internal class SetCustomPauseIndex(
    private val index: Int,
    private val customPauseIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = setCustomPauseIndex(customPauseIndex, index)
}
