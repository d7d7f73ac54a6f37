/*
 * Shares a file with other apps through the system chooser: a local video path goes out through
 * the app's FileProvider, and an existing content or file Uri is passed on as it is, with the given
 * MIME type and read permission granted to the receiver.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.norbelia.total.R
import java.io.File

object AGShareUtils {

    fun shareVideo(activity: Activity, filePath: String) {
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", File(filePath))
        shareFile(activity, uri, "video/*")
    }

    fun shareFile(activity: Activity, uri: Uri, mimeType: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
    }
}
