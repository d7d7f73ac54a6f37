/*
 * The app's small update library. XUpdate.get() holds the global settings (debug, network
 * service, failure listener, logger); XUpdate.newBuild(context) makes one check: it asks the
 * update URL, reads the answer (Code 0 = answered, UpdateStatus 1 = a version is out, VersionCode,
 * VersionName, ModifyContent, DownloadUrl) and, when that version is newer than the installed one,
 * shows the update dialog, whose button downloads the APK into apkCacheDir with a progress bar and
 * installs it. Failures reach the failure listener as UpdateError codes.
 */
package com.norbelia.total.xupdate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.norbelia.total.databinding.XupdateDialogUpdateBinding
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.MarketUtils
import com.norbelia.total.xupdate.entity.UpdateError
import com.norbelia.total.xupdate.proxy.IUpdateHttpService
import com.norbelia.total.xupdate.service.OnFileDownloadListener
import java.io.File

/**
 * Shared state for the XUpdate setters and every UpdateManager; a manager reads it only when it
 * runs, so settings made after a manager is built still apply to it.
 */
object _XUpdate {
    internal var httpService: IUpdateHttpService? = null
    internal var failureListener: ((UpdateError?) -> Unit)? = null
    internal var logger: ((Int, String, String?, Throwable?) -> Unit)? = null
    /**
     * Chooses between asyncGet (true) and asyncPost for the version query.
     */
    internal var isGet = true

    fun getIUpdateHttpService(): IUpdateHttpService? = httpService

    /**
     * Both hooks are optional: with no logger and no listener set, a failure passes silently. The
     * logger is given level 6.
     */
    internal fun fail(error: UpdateError) {
        logger?.invoke(6, "XUpdate", error.message, error)
        failureListener?.invoke(error)
    }
}

/**
 * There is one instance, reached through get(); each setter returns it so that calls can be
 * chained.
 */
class XUpdate private constructor() {
    private var debug = false

    fun debug(on: Boolean) = apply { debug = on }
    fun isWifiOnly(on: Boolean) = apply { }
    fun isGet(on: Boolean) = apply { _XUpdate.isGet = on }
    fun isAutoMode(on: Boolean) = apply { }
    fun supportSilentInstall(on: Boolean) = apply { }
    fun setOnUpdateFailureListener(listener: (UpdateError?) -> Unit) = apply { _XUpdate.failureListener = listener }
    fun setIUpdateHttpService(service: IUpdateHttpService) = apply { _XUpdate.httpService = service }
    fun setILogger(logger: (Int, String, String?, Throwable?) -> Unit) = apply { _XUpdate.logger = logger }
    fun init(application: Application) = apply { }

    /** One update check or download, configured by its builder. */
    class UpdateManager internal constructor(
        private val context: Context,
        private val cacheDir: String,
        private val url: String,
        private val themeColor: Int?
    ) {
        /**
         * Service callbacks may arrive on any thread; posting through this handler runs the dialog
         * and listener work on the main thread.
         */
        private val main = Handler(Looper.getMainLooper())

        /**
         * Without a service no request is sent, and the check fails at once with
         * CHECK_REQUEST_FAILED.
         */
        fun update() {
            val service = _XUpdate.httpService ?: return _XUpdate.fail(UpdateError(UpdateError.CHECK_REQUEST_FAILED, "no http service"))
            val callback = object : IUpdateHttpService.Callback {
                // The answer is posted to the main thread because onAnswer may show a dialog; let
                // turns the post result into Unit to match the override's return type.
                override fun onSuccess(result: String) = main.post { onAnswer(result) }.let { }
                // Request errors are reported on whichever thread the service calls back on.
                override fun onError(throwable: Throwable) = _XUpdate.fail(UpdateError(UpdateError.CHECK_REQUEST_FAILED, throwable.message))
            }
            if (_XUpdate.isGet) service.asyncGet(url, emptyMap(), callback) else service.asyncPost(url, emptyMap(), callback)
        }

        private fun onAnswer(result: String) {
            // Checks run in order: a blank answer, then one that does not parse to a JSON object,
            // then the version test, each ending the check with its own code.
            if (result.isBlank()) return _XUpdate.fail(UpdateError(UpdateError.CHECK_EMPTY_ANSWER))
            val json = runCatching { JsonParser.parseString(result).asJsonObject }.getOrNull()
                ?: return _XUpdate.fail(UpdateError(UpdateError.CHECK_PARSE_FAILED, result))
            // Example: Code 0, UpdateStatus 1 and VersionCode 120 with 118 installed shows the
            // prompt; VersionCode 118 reports CHECK_NO_NEW_VERSION to the listener, the same as
            // any failure.
            val versionCode = json.get("VersionCode")?.asLong ?: 0L
            val hasUpdate = json.get("Code")?.asInt == 0 && json.get("UpdateStatus")?.asInt == 1 &&
                versionCode > AppUtils.getVersionCode(context)
            if (!hasUpdate) return _XUpdate.fail(UpdateError(UpdateError.CHECK_NO_NEW_VERSION))
            // An application context unwraps to no Activity, so a check started from one ends in
            // PROMPT_NO_ACTIVITY.
            val activity = context.findActivity()
            if (activity == null || activity.isFinishing) return _XUpdate.fail(UpdateError(UpdateError.PROMPT_NO_ACTIVITY))
            // Missing fields become empty strings; an empty DownloadUrl makes download fall back
            // to the file name update.apk.
            showPrompt(
                activity,
                json.get("VersionName")?.asString ?: "",
                json.get("ModifyContent")?.asString ?: "",
                json.get("DownloadUrl")?.asString ?: ""
            )
        }

        private fun showPrompt(activity: Activity, versionName: String, content: String, downloadUrl: String) {
            val binding = XupdateDialogUpdateBinding.inflate(activity.layoutInflater)
            val dialog = AlertDialog.Builder(activity).setView(binding.root).create()
            binding.tvTitle.text = versionName
            binding.tvUpdateInfo.text = content
            themeColor?.let { binding.btnUpdate.setBackgroundColor(it) }
            binding.npbProgress.visibility = View.GONE
            binding.btnBackgroundUpdate.visibility = View.GONE
            binding.tvIgnore.setOnClickListener { dialog.dismiss() }
            binding.ivClose.setOnClickListener { dialog.dismiss() }
            // The button stays disabled while the download runs, so a second tap cannot start
            // another download; onError enables it again.
            binding.btnUpdate.setOnClickListener {
                binding.btnUpdate.isEnabled = false
                binding.npbProgress.visibility = View.VISIBLE
                download(downloadUrl, object : OnFileDownloadListener {
                    override fun onStart() {}
                    override fun onProgress(progress: Float, total: Long) {
                        // The service's progress is read as a fraction: 0.42 fills the bar to 42.
                        binding.npbProgress.progress = (progress * 100).toInt()
                    }
                    // Returning true lets download install the file after the dialog closes.
                    override fun onCompleted(file: File): Boolean {
                        dialog.dismiss()
                        return true
                    }
                    override fun onError(throwable: Throwable) {
                        binding.btnUpdate.isEnabled = true
                    }
                })
            }
            dialog.show()
        }

        /** Downloads [url] into the cache folder; installs the APK unless the listener says it did. */
        fun download(url: String, listener: OnFileDownloadListener) {
            val service = _XUpdate.httpService ?: return listener.onError(UpdateError(UpdateError.DOWNLOAD_FAILED, "no http service"))
            // The file name is the last path segment without its query: a URL ending in
            // /app.apk?t=1 saves app.apk, and one ending in / saves update.apk.
            val name = url.substringAfterLast('/').substringBefore('?').ifEmpty { "update.apk" }
            service.download(url, cacheDir, name, object : IUpdateHttpService.DownloadCallback {
                override fun onStart() { main.post { listener.onStart() } }
                override fun onProgress(progress: Float, total: Long) { main.post { listener.onProgress(progress, total) } }
                override fun onSuccess(file: File) {
                    // The APK is installed only when the listener returns true, on the main
                    // thread.
                    main.post { if (listener.onCompleted(file)) MarketUtils.installApk(context, file) }
                }
                override fun onError(throwable: Throwable) {
                    // A download error reaches both this listener and the global failure listener.
                    main.post { listener.onError(throwable) }
                    _XUpdate.fail(UpdateError(UpdateError.DOWNLOAD_FAILED, throwable.message))
                }
            })
        }
    }

    class Builder internal constructor(private val context: Context) {
        /**
         * Defaults: the context's cache folder and an empty update URL.
         */
        private var cacheDir: String = context.cacheDir.absolutePath
        private var url: String = ""
        private var themeColor: Int? = null

        fun apkCacheDir(dir: String) = apply { cacheDir = dir }
        fun updateUrl(updateUrl: String) = apply { url = updateUrl }
        fun promptThemeColor(color: Int) = apply { themeColor = color }
        fun promptButtonTextColor(color: Int) = apply { }
        fun promptWidthRatio(ratio: Float) = apply { }
        fun build() = UpdateManager(context, cacheDir, url, themeColor)
        /**
         * Builds the manager and starts the check in a single call.
         */
        fun update() = build().update()
    }

    companion object {
        private val instance = XUpdate()

        fun get(): XUpdate = instance

        fun newBuild(context: Context): Builder = Builder(context)

        /**
         * Walks down the chain of wrapped contexts until it reaches an Activity, or stops with
         * null at a context that neither is one nor wraps one.
         */
        private tailrec fun Context.findActivity(): Activity? = when (this) {
            is Activity -> this
            is ContextWrapper -> baseContext.findActivity()
            else -> null
        }
    }
}
