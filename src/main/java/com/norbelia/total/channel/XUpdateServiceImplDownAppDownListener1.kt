/*
 * Ties one XUpdate file download to the UI. onStart opens a horizontal progress dialog, onProgress
 * updates it, and completion or error closes it. Completion also records tracking events, starts
 * the APK install and then passes the file to the supplied callback. An error records its message
 * and shows a toast.
 */
package com.norbelia.total.channel

import android.content.Context

import com.norbelia.total.R
import com.norbelia.total.dialog.common.HProgressDialogUtils
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.MarketUtils
import com.norbelia.total.xupdate.service.OnFileDownloadListener
import com.hjq.toast.Toaster

import java.io.File

import kotlin.math.roundToInt

/**
 * 下载XUpdate监听
 */
class XUpdateServiceImplDownAppDownListener1(
    private val context: Context,
    private val onDownloadCompleted: (File) -> Unit
) : OnFileDownloadListener {
    override fun onStart() {
        LL.e(XUpdateServiceImpl.TAG, "onStart: ")
        HProgressDialogUtils.showHorizontalProgressDialog(
            context,
            context.getString(R.string.down_progress),
            false
        )
        AppTracker.trackUpdateEvent("download_start")
    }

    override fun onProgress(progress: Float, total: Long) {
        LL.e(XUpdateServiceImpl.TAG, "onProgress: $progress/ $total")
        // progress is scaled by 100 and rounded to a whole percent, so 0.456 becomes 46.
        val p: Int = (progress * 100).roundToInt()
        HProgressDialogUtils.setProgress(p)
    }

    override fun onCompleted(file: File): Boolean {
        LL.e(XUpdateServiceImpl.TAG, "onCompleted: $file")
        HProgressDialogUtils.cancel()
        AppTracker.trackUpdateEvent("download_success")
        // This event is flagged autoClick because the install is started by code right after the
        // download, not by a user tap.
        AppTracker.trackUpdateEvent("install_invoke", autoClick = true)
        // The install is started before onDownloadCompleted runs, so the callback sees the same
        // file after the installer has been invoked.
        MarketUtils.installApk(context, file)
        onDownloadCompleted.invoke(file)
        return false
    }

    override fun onError(throwable: Throwable) {
        LL.e(XUpdateServiceImpl.TAG, "onError: $throwable")
        HProgressDialogUtils.cancel()
        // A throwable without a message is still tracked, with its error value taken from the
        // elvis fallback.
        AppTracker.trackUpdateEvent(
            "download_fail",
            extra = mapOf("error" to (throwable.message ?: ""))
        )
        Toaster.i(R.string.xupdate_error_download_failed)
    }
}
