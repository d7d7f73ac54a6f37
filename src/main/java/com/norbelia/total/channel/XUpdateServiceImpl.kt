/*
 * Sets up and drives the in-app update flow on top of XUpdate, and init must run first. init
 * configures the shared XUpdate instance for manual, GET-based checks that are not limited to
 * WiFi, with silent install, an OkHttp-backed HTTP service, a failure listener and a logger.
 * update then asks the server for a new version, but only after privacy consent, once the HTTP
 * service is set, and when the package is not a channel package. downApp downloads a given URL
 * directly and hands progress and the result to XUpdateServiceImplDownAppDownListener1. Both paths
 * use the same cache root.
 */
package com.norbelia.total.channel

import android.app.Application
import android.content.Context

import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.plat.plat11.TargetElevenFile
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGChannelParamsUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.xupdate.OKHttpUpdateHttpService
import com.norbelia.total.xupdate.XUpdate
import com.norbelia.total.xupdate._XUpdate
import com.norbelia.total.xupdate.entity.UpdateError

import java.io.File

object XUpdateServiceImpl {
    internal const val TAG = "XUpdateServiceImpl"


    /**
     * Every failure is logged once here. Codes outside the listed set are logged a second time
     * with the listener label, while the listed codes are not.
     */
    private fun onUpdateFailure(e: UpdateError) {
        LL.e(TAG, "init: $e")
        val code = e.code
        when (code) {
            // these error codes are not logged again
            2000, 2001, 2002, 2003, 2004, 2005, 2007, 3001 -> {

            }

            else -> {
                LL.e(TAG, "XUpdate:setOnUpdateFailureListener $e")
            }
        }
    }

    private fun logXUpdateMessage(priority: Int, tag: String, message: String?, throwable: Throwable?) {
        LL.e(tag, " XUpdate: $message, priority: $priority ")
    }

    /**
     * 初始化更新
     */
    fun init(context: Application) {
        // The settings are chained on the singleton before init(context) applies them, and debug
        // mode follows AGBase.mDebug.
        XUpdate.get()
            .debug(AGBase.mDebug) // 是否开启debug
            .isWifiOnly(false) // 不限于wifi下检查版本更新
            .isGet(true) // 使用get请求检查版本
            .isAutoMode(false) // 非自动模式
            .setOnUpdateFailureListener { e: UpdateError? -> onUpdateFailure(e!!) } // 出错
            .supportSilentInstall(true) // 开启静默安装
            .setIUpdateHttpService(OKHttpUpdateHttpService())
            .init(context)
        // The logger is attached after init and sends every XUpdate log line to error level,
        // whatever its priority.
        XUpdate.get().setILogger { priority, tag, msg, tr: Throwable? ->
            logXUpdateMessage(priority, tag, msg, tr)
        }
    }


    fun update(context: Context) {
        if (!AnGuo.isAgreePrivacyPolicy()) {
            LL.e(TAG, "update 拦截：用户尚未同意隐私政策，禁止提前检查更新")
            return
        }
        // A null HTTP service means init has not run yet, so there would be nothing to send the
        // check request with.
        if (_XUpdate.getIUpdateHttpService() == null) {
            LL.w(TAG, "update 提示：XUpdate 尚未初始化网络服务，跳过检查更新")
            return
        }
        val anGuoServer = AGChannelParamsUtils.isChannelPackageName()

        // Channel packages skip the update check entirely, including the check tracking event.
        if (anGuoServer) {
            return
        }
        AppTracker.trackUpdateEvent("check")

        val appKey = PackageMappingUtils.getAppKey()
        val platform = PackageMappingUtils.getPlatform()

        // The query string is built by plain concatenation, with the app key and platform taken
        // from the package mapping.
        val apiUrl = ServerUrlConfig.ANGUO_BASE_URL + "/api/v2/admin/update?app_key=$appKey&platform=$platform"

        val path = TargetElevenFile.getCachePath(context)
        // 检测指定目录是否存在，不存在则创建
        val file = File(path + File.separator + "unknown_version")
        // mkdirs creates unknown_version and any missing parents under the cache path. The builder
        // is still given the cache root, not this subfolder.
        if (!file.exists()) {
            file.mkdirs()
        }
        // The prompt colors come from app resources, and the prompt width ratio is set to 0.7.
        XUpdate.newBuild(context)
            .apkCacheDir(path) // 设置下载缓存的根目录
            .updateUrl(apiUrl)
            .promptThemeColor(context.getColor(R.color.color_main))
            .promptButtonTextColor(context.getColor(R.color.color_white))
            .promptWidthRatio(0.7f)
            .update()
    }

    /**
     * Unlike update, this path runs no consent, init or channel checks before downloading.
     */
    fun downApp(context: Context, downAppUrl: String, networkFileSize : Long, onDownloadCompleted: (File) -> Unit) {

        val onDownloadListener = XUpdateServiceImplDownAppDownListener1(context, onDownloadCompleted)
        val path = TargetElevenFile.getCachePath(context)
        // 检测指定目录是否存在，不存在则创建
        val file = File(path + File.separator + "unknown_version")
        if (!file.exists()) {
            file.mkdirs()
        }

        val build = XUpdate.newBuild(context)
            .apkCacheDir(path)
            .build()
        // The listener shows the progress, installs the finished file and then calls
        // onDownloadCompleted.
        build.download(downAppUrl, onDownloadListener)
    }

}
