/*
 * Runs the app's startup network calls and its crash-log reporting. initAll fetches network
 * parameters, refreshes the logged-in user's info, pulls the package mapping only when none exists
 * locally, and prefetches the trial quota. logV2 first writes each crash log as a JSON file under
 * filesDir/ag_crash_logs. It sends the log only when the privacy policy is agreed and the app is
 * in the foreground. Unsent files stay on disk until flushOfflineCrashLogs replays them, oldest
 * first.
 */
package com.norbelia.total.net

import android.content.Context
import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGTrialQuotaManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.CoroutineTask
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.PackageMappingUtils
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.UUID

object JustOneNet {

    private const val TAG = "JustOneNet"

    private const val CRASH_DIR_NAME = "ag_crash_logs"
    /**
     * Upper bound on cached crash files; saveCrashLogLocally removes one oldest file once the
     * count reaches it.
     */
    private const val MAX_OFFLINE_CRASH_FILES = 20

    fun initUserInfo(
        onSuccess: () -> Unit = {},
    ) {
        // Nothing is fetched, and onSuccess is never called, until the privacy policy is agreed;
        // the same holds when no user is logged in.
        if (!AnGuo.isAgreePrivacyPolicy()) {
            return
        }
        val userApi = BaseApi.v2UserAPi
        if (AGV2UserUtils.isLogin()){

            CoroutineTask.launchNetRequest(
                requestBlock = { userApi.userInfo() },
                successBlock = { response ->
                    AGV2UserUtils.saveLoginParams(response.data)
                    onSuccess()
                }
            )
        }
    }

    fun flushOfflineCrashLogs(context: Context) {
        if (!AnGuo.isAgreePrivacyPolicy()) return
        // These checks run before scheduling; foreground state is checked again for each file
        // because it can change during the loop.
        if (!AppTracker.isForeground()) return

        CoroutineTask.runIOTask {
            try {
                val dir = File(context.filesDir, CRASH_DIR_NAME)
                if (!dir.exists()) return@runIOTask
                val files = dir.listFiles(::isJsonFile) ?: return@runIOTask
                if (files.isEmpty()) return@runIOTask

                LL.d(TAG, "Found ${files.size} offline crash logs, preparing to flush in foreground")

                val logApi = BaseApi.logApi
                // Files go oldest first by lastModified; a break leaves the remaining files on
                // disk for the next flush.
                for (file in files.sortedBy { it.lastModified() }) {
                    if (!AppTracker.isForeground()) {
                        LL.d(TAG, "App entered background during crash log flush, aborting remaining files")
                        break
                    }

                    val json = file.readText()
                    // A blank file can never parse, so it is removed rather than retried on every
                    // flush.
                    if (json.isBlank()) { file.delete(); continue }
                    try {
                        val jsonObj = JSONObject(json)
                        val hm: HashMap<String, Any> = hashMapOf()
                        // Only top-level keys are copied; nested objects stay as JSONObject values
                        // inside the map.
                        for (key in jsonObj.keys()) {
                            hm[key] = jsonObj[key]
                        }
                        logApi.log(hm)
                        file.delete()
                        LL.d(TAG, "Offline crash log reported successfully: ${file.name}")
                    } catch (e: Exception) {
                        LL.w(TAG, "Failed to send offline crash log: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                LL.w(TAG, "Error flushing offline crash logs: ${e.message}")
            }
        }
    }

    private fun isJsonFile(file: File) = file.extension == "json"

    fun initAll() {
        initNetWorkParams()
        initUserInfo()
        // 仅当没有任何本地映射配置时才尝试动态拉取
        if (!PackageMappingUtils.hasLocalBundledConfig() && PackageMappingUtils.mapping?.app_key.isNullOrEmpty()) {
            initPackageMapping()
        }
        AGTrialQuotaManager.prefetch()
    }

    /**
     * Spends the user's WeChat official-account free unlock on the server; errors reach the caller.
     */
    suspend fun consumeFreeUnlock(): NetResponse = BaseApi.v2UserAPi.consumeWeChatMPFreeUnlock()

    fun initNetWorkParams() {
        if (!AnGuo.isAgreePrivacyPolicy()) {
            LL.w(TAG, "initNetWorkParams 拦截：用户尚未同意隐私政策，禁止拉取网络参数")
            return
        }
        val agApi = BaseApi.AGAPi
        CoroutineTask.launchNetRequest(
            requestBlock = { agApi.netWorkParams() },
            successBlock = { response ->
                val adminParams = response.data
                LL.e(TAG, " initNetWorkParams success $adminParams")
                AnGuoParams.params = adminParams

            },
        )
    }

    fun initPackageMapping() {
        val agApi = BaseApi.AGAPi
        CoroutineTask.launchNetRequest(
            requestBlock = { agApi.packageMappings() },
            successBlock = { response ->
                PackageMappingUtils.mapping = response.data
            },
        )
    }

    fun logV2(hm: HashMap<String, Any>) {
        val context = AGBase.mContext ?: return
        // Saving happens before any gate, so a log raised in the background or before consent
        // survives on disk for flushOfflineCrashLogs.
        val localFile = saveCrashLogLocally(context, hm)

        if (!AnGuo.isAgreePrivacyPolicy() || !AppTracker.isForeground()) {
            LL.d(TAG, "App is in background or privacy not agreed, crash log cached to disk")
            return
        }

        val logApi = BaseApi.logApi
        try {
            CoroutineTask.runIOTask {
                // Checked again inside the task because the app may leave the foreground between
                // scheduling and running.
                if (!AppTracker.isForeground()) {
                    LL.d(TAG, "App transitioned to background before network call, keeping local storage")
                    return@runIOTask
                }
                runCatching {
                    logApi.log(hm)
                    // The file is deleted only after log returns without throwing; on failure it
                    // stays for a later flush.
                    localFile?.delete()
                    LL.d(TAG, "Crash log sent successfully")
                }.onFailure {
                    LL.e(TAG, "Error sending crash log, kept locally for retry", it)
                }
            }
        } catch (e: Throwable) {
            LL.e(TAG, "Failed to launch crash log coroutine, kept locally", e)
        }
    }

    internal fun saveCrashLogLocally(context: Context, hm: HashMap<String, Any>): File? {
        return try {
            // The caller's map is filled in place, so the fields added here are also part of what
            // logV2 later sends.
            val payload = if (!hm.containsKey("package_name")) {
                hm.also { it["package_name"] = context.packageName }
            } else hm

            if (!payload.containsKey("app_key")) {
                val appKey = PackageMappingUtils.getAppKey()
                // A blank app key is left out rather than stored as an empty field.
                if (appKey.isNotBlank()) payload["app_key"] = appKey
            }

            if (!payload.containsKey("platform")) {
                payload["platform"] = PackageMappingUtils.getPlatform()
            }

            val dir = File(context.filesDir, CRASH_DIR_NAME)
            if (!dir.exists()) dir.mkdirs()

            // 超出上限时删除最旧的一条
            val existingFiles = dir.listFiles(::isJsonFile) ?: emptyArray()
            // Only one file is removed per save: with 20 files present, one is dropped and the new
            // file brings the count back to 20.
            if (existingFiles.size >= MAX_OFFLINE_CRASH_FILES) {
                existingFiles.sortedBy { it.lastModified() }.firstOrNull()?.delete()
            }

            val json = JSONObject(payload).toString()
            // The timestamp orders the names, and the six UUID characters keep two logs written in
            // the same millisecond from sharing a file.
            val name = "crash_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(6)}.json"
            val outFile = File(dir, name)
            outFile.writeText(json)

            LL.d(TAG, "Crash log persisted to local storage: ${outFile.name}")
            outFile
        } catch (e: Throwable) {
            LL.w(TAG, "Failed to save crash log locally: ${e.message}")
            // A null result leaves logV2 with no file to delete after a successful send.
            null
        }
    }
}
