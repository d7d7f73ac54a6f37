/*
 * A zero-argument click handler that asks the view model to synthesize only the dialogue line at
 * index, passing the given activity along.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.viewmodel.AGTTSViewModel

internal class SynthesizeDialogueLine(
    private val viewModel: AGTTSViewModel,
    private val activity: AGBaseActivity,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.synthesizeSingleDialogueLine(activity, index)
    }
}
