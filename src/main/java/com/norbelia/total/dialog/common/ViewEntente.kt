/*
 * Button callbacks of the framework's dialogs: onAffirm for the confirm button, onCancel (empty
 * unless overridden) for the cancel button.
 */
package com.norbelia.total.dialog.common

object ViewEntente {
    interface OnClickAction {
        fun onAffirm()

        fun onCancel() {
        }
    }
}
