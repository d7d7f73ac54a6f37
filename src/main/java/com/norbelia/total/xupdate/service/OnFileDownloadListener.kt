/*
 * Follows one file download of the update library; onCompleted returns whether the library should
 * still install the file itself.
 */
package com.norbelia.total.xupdate.service

import java.io.File

interface OnFileDownloadListener {
    fun onStart()

    fun onProgress(progress: Float, total: Long)

    fun onCompleted(file: File): Boolean

    fun onError(throwable: Throwable)
}
