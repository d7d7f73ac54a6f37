/*
 * Callback of the one-button tip dialog: onSmallButtonClick runs when its button is tapped.
 */
package com.norbelia.total.dialog

abstract class YesTipsDialogCallback {
    abstract fun onSmallButtonClick()
}
