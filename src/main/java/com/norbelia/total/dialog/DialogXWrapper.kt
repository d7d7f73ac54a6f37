/*
 * Hands a DialogX dialog to content that only needs to close it.
 */
package com.norbelia.total.dialog

import com.kongzue.dialogx.dialogs.CustomDialog

class DialogXWrapper(private val dialog: CustomDialog) : IDismissibleDialog {
    override fun dismiss() {
        dialog.dismiss()
    }
}
