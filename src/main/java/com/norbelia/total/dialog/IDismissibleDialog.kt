/*
 * A dialog that content shown inside it can close.
 */
package com.norbelia.total.dialog

interface IDismissibleDialog {
    fun dismiss()
}
