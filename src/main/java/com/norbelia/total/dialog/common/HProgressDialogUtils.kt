/*
 * One horizontal progress dialog at a time (the update download): show it with a title, move it
 * with setProgress (0..100), close it with cancel.
 */
package com.norbelia.total.dialog.common

import android.app.ProgressDialog
import android.content.Context

@Suppress("DEPRECATION")
object HProgressDialogUtils {
    private var dialog: ProgressDialog? = null

    fun showHorizontalProgressDialog(context: Context, title: String?, cancelable: Boolean) {
        cancel()
        dialog = ProgressDialog(context).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setTitle(title)
            setCancelable(cancelable)
            max = 100
            show()
        }
    }

    fun setProgress(progress: Int) {
        dialog?.progress = progress.coerceIn(0, 100)
    }

    fun cancel() {
        runCatching { dialog?.dismiss() }
        dialog = null
    }
}
