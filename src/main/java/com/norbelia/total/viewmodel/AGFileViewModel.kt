package com.norbelia.total.viewmodel

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.norbelia.total.R
import com.norbelia.total.interfacee.net.AGDomainApi
import com.norbelia.total.repository.AGFileRepository
import com.norbelia.total.utils.LL
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.net.URLConnection
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONObject

/**
 * 对象存储文件相关接口：统一走 BaseNetViewModel.launchNetRequest。
 *
 * 上传时先获取上传域名，再用单独的 OkHttpClient 发请求。
 */
@HiltViewModel
class AGFileViewModel @Inject constructor(
    private val repository: AGFileRepository,
    private val repositoryDomain: AGDomainApi,
) : BaseNetViewModel() {

    /**
     * Log tag passed to every LL call in this class.
     */
    private val TAG = "AGFileViewModel"

    /**
     * The companion object is shared by every instance of this view model, so all uploads reuse
     * one client and its connection pool.
     */
    companion object {
        /** 上传专用 Client，懒加载后复用 */
        private val uploadOkHttpClientDelegate = lazy {
            // The 180-second read and write timeouts leave room for a large file to stream out and
            // for the server to answer afterwards, and failed connections are retried.
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }

        /**
         * Reading the lazy value builds the client on first use only; Kotlin's default lazy is
         * synchronized, so concurrent first calls still get one client.
         */
        private fun getUploadOkHttpClient(): OkHttpClient = uploadOkHttpClientDelegate.value
    }

    /**
     * 删除文件
     *
     * @param remotePath 文件路径
     * @param onSuccess 删除成功
     * @param onFailed 删除失败
     */
    fun deleteFile(
        remotePath: String,
        onSuccess: (Boolean) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        // The delete runs as two chained requests. The domain lookup must finish first, because
        // its "others" host is registered with RetrofitUrlManager under api_domain_others before
        // repository.deleteFile is called. A failure in either step passes its message to
        // onFailed, with no lifecycle check.
        launchNetRequest(
            request = { repositoryDomain.getFileDomain() },
            onSuccess = { dataB ->
                RetrofitUrlManager.getInstance().putDomain("api_domain_others", dataB.data.others)
                launchNetRequest(
                    request = { repository.deleteFile(remotePath) },
                    onSuccess = { response ->
                        val deleted = response.data.delete
                        LL.d(TAG, "文件删除状态: $deleted")
                        onSuccess(deleted)
                    },
                    onError = { _, msg ->
                        LL.e(TAG, "文件删除失败: $msg")
                        onFailed(msg)
                    },
                )
            },
            onError = { _, msg ->
                LL.e(TAG, "文件获取域名失败: $msg")
                onFailed(msg)
            },
        )
    }

    /**
     * 上传文件
     *
     * @param context 上下文
     * @param lifecycleOwner 生命周期，销毁后不再回调
     * @param localFile 本地文件
     * @param remotePath 远程路径
     * @param onSuccess 上传成功
     * @param onFailed 上传失败
     * @param onMyProgress 上传进度（0-100）
     */
    fun uploadFileByBig(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        localFile: File,
        remotePath: String,
        onSuccess: (String) -> Unit,
        onFailed: (String) -> Unit,
        onMyProgress: (Int) -> Unit,
    ) {
        // The application context is used for string lookups inside callbacks and coroutines that
        // may run after the calling screen has gone.
        val appCtx = context.applicationContext
        // A missing path, a directory or an empty file fails at once on the caller's thread,
        // before any network call is made.
        if (!localFile.exists() || !localFile.isFile || localFile.length() <= 0L) {
            onFailed(appCtx.getString(R.string.uc_upload_fail))
            return
        }

        launchNetRequest(
            request = { repositoryDomain.getFileDomain() },
            onSuccess = { dataB ->
                val uploadHost = dataB.data.uploads.trim().trimEnd('/')
                if (uploadHost.isEmpty()) {
                    // Every callback from here on is skipped once the lifecycle owner is
                    // DESTROYED, so a closed screen receives nothing.
                    if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                        onFailed(appCtx.getString(R.string.uc_upload_fail))
                    }
                    // This returns only from the onSuccess lambda, so the upload coroutine is
                    // never started.
                    return@launchNetRequest
                }
                val url = "$uploadHost/api/files/upload"
                val mediaType = (URLConnection.guessContentTypeFromName(localFile.name)
                    ?: "application/octet-stream").toMediaTypeOrNull()

                this@AGFileViewModel.viewModelScope.launch(Dispatchers.IO) {
                    // The blocking execute() call runs on the IO dispatcher inside viewModelScope,
                    // so clearing the view model cancels the coroutine.
                    try {
                        // This request body streams the file itself instead of loading it into
                        // memory, and reports progress while writing. Its contentLength is the
                        // file size.
                        val progressRequestBody = object : RequestBody() {
                            override fun contentLength(): Long = localFile.length()

                            override fun contentType(): MediaType? = mediaType

                            override fun writeTo(sink: BufferedSink) {
                                // The floor of 1 keeps the percent division safe if the file has
                                // become empty since the check above.
                                val total = localFile.length().coerceAtLeast(1L)
                                var uploaded = 0L
                                // Starting at -1 makes the first computed percent always count as
                                // a change. All counters are local to writeTo, so if the body is
                                // written again, counting restarts from zero.
                                var lastReportedProgress = -1
                                var lastReportTimeMillis = 0L
                                val buf = ByteArray(16384)
                                localFile.inputStream().use { input ->
                                    var n: Int
                                    while (input.read(buf).also { n = it } != -1) {
                                        sink.write(buf, 0, n)
                                        uploaded += n.toLong()
                                        // Integer division rounds down. With a total of 1,000,000
                                        // bytes, the first 16,384-byte chunk gives 1638400 /
                                        // 1000000 = 1 percent.
                                        val percent = (uploaded * 100 / total).toInt().coerceIn(0, 100)
                                        val now = System.currentTimeMillis()
                                        val forceReport = percent == 100
                                        // A report goes out only when the percent has changed and
                                        // at least 80 ms have passed since the last one. The
                                        // exception is 100, which is always reported once, so the
                                        // caller sees completion even inside the throttle window.
                                        val shouldReport =
                                            percent != lastReportedProgress &&
                                                (forceReport || now - lastReportTimeMillis >= 80L)
                                        if (shouldReport) {
                                            lastReportedProgress = percent
                                            lastReportTimeMillis = now
                                            // The report is posted to Main without waiting, so a
                                            // slow UI never stalls the write loop.
                                            this@AGFileViewModel.viewModelScope.launch(Dispatchers.Main) {
                                                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                                    onMyProgress(percent)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // A multipart form carries the target path as a text field and the file,
                        // under its local name, as the "file" part.
                        val requestBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("path", remotePath)
                            .addFormDataPart("file", localFile.name, progressRequestBody)
                            .build()

                        val request = Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build()

                        // use closes the response on every exit path, including the early returns
                        // below. The body is read before the status check so that HTTP failures
                        // can be logged with their body.
                        getUploadOkHttpClient().newCall(request).execute().use { response ->
                            val bodyStr = response.body?.string().orEmpty()
                            if (!response.isSuccessful) {
                                LL.e(TAG, "文件上传 HTTP 失败: code=${response.code}, body=$bodyStr")
                                withContext(Dispatchers.Main) {
                                    if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                        onFailed("HTTP ${response.code}")
                                    }
                                }
                                // A non-2xx status reports "HTTP <code>" and ends the coroutine.
                                // The JSON body is not examined.
                                return@launch
                            }
                            val json = try {
                                JSONObject(bodyStr)
                            } catch (e: Exception) {
                                LL.e(TAG, "文件上传响应解析失败: ${e.message}, body=$bodyStr")
                                withContext(Dispatchers.Main) {
                                    if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                        onFailed(appCtx.getString(R.string.uc_upload_fail))
                                    }
                                }
                                return@launch
                            }
                            // Success needs a JSON code of 200 or 20000. A missing code defaults
                            // to 0 and so counts as failure, using the server's message if one is
                            // present.
                            val code = json.optInt("code", 0)
                            val ok = code == 200 || code == 20000
                            if (!ok) {
                                withContext(Dispatchers.Main) {
                                    if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                        onFailed(json.optString("message", appCtx.getString(R.string.uc_upload_fail)))
                                    }
                                }
                                return@launch
                            }
                            // The uploaded file's path is read from data.path. If data or path is
                            // missing, the result is empty, and even a success code is reported
                            // through onFailed.
                            val pathResult = json.optJSONObject("data")?.optString("path", "").orEmpty()
                            withContext(Dispatchers.Main) {
                                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                    if (pathResult.isNotEmpty()) {
                                        onSuccess(pathResult)
                                    } else {
                                        onFailed(json.optString("message", appCtx.getString(R.string.uc_upload_fail)))
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // This catches any exception from reading the file, from the network or
                        // from building the request. The exception message is passed on, or the
                        // generic failure string when it has none.
                        LL.e(TAG, "上传失败: ${e.message}")
                        withContext(Dispatchers.Main) {
                            if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                onFailed(e.message ?: appCtx.getString(R.string.uc_upload_fail))
                            }
                        }
                    }
                }
            },
            onError = { _, msg ->
                LL.e(TAG, "文件获取域名失败: $msg")
                if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    // A failed domain lookup is reported only while the owner is alive, unlike the
                    // same failure in deleteFile.
                    onFailed(msg)
                }
            },
        )
    }
}
