/*
 * The framework's confirm and tip dialogs on DialogX MessageDialog: an icon, a title, an optional
 * message, and confirm/cancel buttons (default texts OK and Cancel) whose taps go to the caller.
 */
package com.norbelia.total.dialog

import android.content.Context
import com.kongzue.dialogx.dialogs.MessageDialog
import com.norbelia.total.R
import com.norbelia.total.dialog.common.ViewEntente

object AGDialogPack {

    fun showYesOrNoDialog(
        context: Context,
        ic: Int,
        title: String,
        content: String? = null,
        positiveText: String? = null,
        negativeText: String? = null,
        action: ViewEntente.OnClickAction
    ) {
        // Each call builds and shows a new MessageDialog. A null content shows no message, and
        // null button texts fall back to the OK and Cancel strings.
        MessageDialog.build()
            .setTitleIcon(ic)
            .setTitle(title)
            .setMessage(content)
            .setOkButton(positiveText ?: context.getString(R.string.ok)) { _, _ ->
                action.onAffirm()
                // Returning false lets DialogX close the dialog after the tap; returning true
                // would keep it open.
                false
            }
            .setCancelButton(negativeText ?: context.getString(R.string.cancel)) { _, _ ->
                action.onCancel()
                false
            }
            .show()
    }

    /**
     * Lambda form of the method above. The cancel text is always the default Cancel string.
     * Without onNoButtonClick, the cancel button only closes the dialog.
     */
    fun showYesOrNoDialog(
        context: Context,
        ic: Int,
        title: String,
        content: String? = null,
        positiveText: String? = null,
        onNoButtonClick: (() -> Unit)? = null,
        onYesButtonClick: () -> Unit
    ) = showYesOrNoDialog(context, ic, title, content, positiveText, null, object : ViewEntente.OnClickAction {
        override fun onAffirm() = onYesButtonClick()
        override fun onCancel() {
            onNoButtonClick?.invoke()
        }
    })

    fun showYesDialog(
        context: Context,
        ic: Int,
        title: String,
        content: String?,
        buttonText: String?,
        callback: YesTipsDialogCallback
    ) {
        // Only an OK button is set. Its tap runs callback.onSmallButtonClick, and then the dialog
        // closes because the listener returns false.
        MessageDialog.build()
            .setTitleIcon(ic)
            .setTitle(title)
            .setMessage(content)
            .setOkButton(buttonText ?: context.getString(R.string.ok)) { _, _ ->
                callback.onSmallButtonClick()
                false
            }
            .show()
    }
}
