/*
 * Declares app updates: init with the Application, check from an Activity, and download from a
 * URL, handing the resulting File to onDownloadCompleted.
 */
package com.norbelia.total.interfacee

import android.app.Activity
import android.app.Application
import android.content.Context

import java.io.File

interface IUpdateService {
    fun init(context: Application)

    /**
     * 检查更新
     */
    fun update(activity: Activity)


    /**
     * 应用内部下载
     */
    fun downApp(
        activity: Context,
        downAppUrl: String,
        onDownloadCompleted: (File) -> Unit
    )
}
