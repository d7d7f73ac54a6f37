/*
 * Implements the update library's HTTP contract on one OkHttpClient: GET and POST requests for
 * update checks, and file download with progress. asyncGet and asyncPost turn the parameters into
 * sorted strings through transform and add identity headers through applyIdentityHeaders. They
 * report the raw body text, or an IOException, to the caller's callback on OkHttp's background
 * thread. download writes the response stream to path/fileName; when the URL contains the first
 * host literal, it retries once on the rewritten host after a network failure or a 404. Each
 * download is tagged with its URL, which is what cancelDownload looks for in the client's
 * dispatcher.
 */
package com.norbelia.total.xupdate

import com.norbelia.total.AGBase
import com.norbelia.total.utils.JsonUtil
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.xupdate.proxy.IUpdateHttpService
import java.io.File
import java.io.IOException
import java.util.TreeMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 基于 OkHttp 的增强版更新服务：
 * - 使用 HttpUrl 构建 GET 查询参数
 * - 统一注入 App-Key / Platform / Package-Name 请求头
 * - 支持 POST JSON 与表单两种模式（由构造参数决定）
 */
class OKHttpUpdateHttpService(private val mIsPostJson: Boolean = false) :
    IUpdateHttpService {

    /**
     * One client serves every request, so its dispatcher holds every call this instance starts,
     * and cancelDownload searches it there.
     */
    private val client = OkHttpClient.Builder()
        .build()

    /**
     * Values are read again for every request, so changes in the mapping or the context take
     * effect at once. An empty value omits its header; a null AGBase.mContext gives an empty
     * package name, so that header is omitted too. App-Key and Package-Name are also set in
     * underscore form.
     */
    private fun applyIdentityHeaders(builder: Request.Builder): Request.Builder {
        // 注入请求头 App-Key / Platform / Package-Name（取值为空则跳过）
        val appKey = PackageMappingUtils.getAppKey()
        val platform = PackageMappingUtils.getPlatform()
        val packageName = AGBase.mContext?.packageName ?: ""
        if (appKey.isNotEmpty()) {
            builder.header("App-Key", appKey)
            builder.header("app_key", appKey)
        }
        if (platform.isNotEmpty()) {
            builder.header("Platform", platform)
            builder.header("platform", platform)
        }
        if (packageName.isNotEmpty()) {
            builder.header("Package-Name", packageName)
            builder.header("package_name", packageName)
        }
        return builder
    }

    override fun asyncGet(
        url: String,
        params: Map<String, Any>,
        callBack: IUpdateHttpService.Callback
    ) {
        // toHttpUrlOrNull returns null for a malformed or non-http(s) URL. The error then goes to
        // the callback synchronously, and no call is made.
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl == null) {
            callBack.onError(IllegalArgumentException("Invalid URL"))
            return
        }
        val urlBuilder = httpUrl.newBuilder()
        // Parameters are added in key order as strings, and addQueryParameter percent-encodes
        // them. For example, {b=2, a=true} appends ?a=true&b=2.
        transform(params).forEach { (key, value) ->
            urlBuilder.addQueryParameter(key, value)
        }
        val requestBuilder = Request.Builder()
            .url(urlBuilder.build())
            .get()
        applyIdentityHeaders(requestBuilder)
        val request = requestBuilder.build()
        // These callbacks run on an OkHttp worker thread, not on the caller's thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path. A non-2xx code becomes an IOException
                // carrying the response's description, and a missing body becomes an empty string.
                response.use {
                    if (response.isSuccessful) {
                        callBack.onSuccess(response.body?.string() ?: "")
                    } else {
                        callBack.onError(IOException("Unexpected code $response"))
                    }
                }
            }
        })
    }

    override fun asyncPost(
        url: String,
        params: Map<String, Any>,
        callBack: IUpdateHttpService.Callback
    ) {
        // Unlike asyncGet, this passes the string straight to Request.Builder.url, which throws
        // IllegalArgumentException for an invalid URL before any callback runs.
        val requestBuilder = Request.Builder().url(url)
        if (mIsPostJson) {
            // JSON mode serializes params as given, so values take whatever form JsonUtil produces
            // rather than the toString that the form branch uses.
            val json = JsonUtil.toJson(params)
            val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = json.toRequestBody(jsonMediaType)
            requestBuilder.post(body)
        } else {
            val formBuilder = FormBody.Builder()
            // Form fields use the same sorted, stringified map that asyncGet uses for its query.
            transform(params).forEach { (key, value) ->
                formBuilder.add(key, value)
            }
            requestBuilder.post(formBuilder.build())
        }
        applyIdentityHeaders(requestBuilder)
        val request = requestBuilder.build()
        // Responses are handled as in asyncGet: body text on 2xx, an IOException otherwise, and
        // use closes the response.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callBack.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (response.isSuccessful) {
                        callBack.onSuccess(response.body?.string() ?: "")
                    } else {
                        callBack.onError(IOException("Unexpected code $response"))
                    }
                }
            }
        })
    }

    override fun cancelDownload(url: String) {
        // A download may have been retried on the rewritten host and tagged with that URL, so the
        // rewritten form is matched as well. altUrl is null when the URL does not contain the
        // first host literal.
        val altUrl = if (url.contains("t-go.updates.example")) {
            url.replace("t-go.updates.example", "go.updates.example")
        } else {
            null
        }
        // 遍历队列中和正在执行的请求，按照 tag 比对进行取消
        client.dispatcher.queuedCalls().forEach { call ->
            val tag = call.request().tag()
            // The tag is compared with the full URL string that executeDownload set.
            if (tag == url || tag == altUrl) {
                call.cancel()
            }
        }
        // Calls that are already executing are cancelled too, and the cancellation shows up as an
        // IOException in that call's callback.
        client.dispatcher.runningCalls().forEach { call ->
            val tag = call.request().tag()
            if (tag == url || tag == altUrl) {
                call.cancel()
            }
        }
    }

    override fun download(
        url: String,
        path: String,
        fileName: String,
        callback: IUpdateHttpService.DownloadCallback
    ) {
        // File(path, fileName) joins the two parts. The result of mkdirs is not checked, so a
        // failure to create the directory appears later, when the output stream is opened.
        val file = File(path, fileName)
        // 确保目录存在
        file.parentFile?.mkdirs()

        // onStart is reported before the request is queued. Whether a retry is allowed is decided
        // once, from the original URL.
        callback.onStart()
        executeDownload(url, file, callback, url.contains("t-go.updates.example"))
    }

    private fun executeDownload(
        currentUrl: String,
        destFile: File,
        callback: IUpdateHttpService.DownloadCallback,
        canRetryWithProd: Boolean,
    ) {
        // The tag is the exact URL of this attempt, which is what cancelDownload compares against.
        val requestBuilder = Request.Builder()
            .url(currentUrl)
            .tag(currentUrl)
            .get()
        val request = requestBuilder.build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Passing false on the retry limits the fallback to one extra attempt, so a
                // first-host URL that fails twice reports only the second error.
                if (canRetryWithProd && !call.isCanceled()) {
                    val retryUrl = currentUrl.replace("t-go.updates.example", "go.updates.example")
                    executeDownload(retryUrl, destFile, callback, false)
                } else {
                    callback.onError(e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    // Only a 404 triggers the fallback; other error codes are reported directly.
                    // The response is closed first in both branches because its body is never
                    // read.
                    if (canRetryWithProd && response.code == 404) {
                        val retryUrl =
                            currentUrl.replace("t-go.updates.example", "go.updates.example")
                        executeDownload(retryUrl, destFile, callback, false)
                    } else {
                        callback.onError(IOException("Unexpected code $response"))
                    }
                    return
                }

                val body = response.body
                if (body == null) {
                    response.close()
                    callback.onError(IOException("Response body is null"))
                    return
                }

                // contentLength is -1 when the server sends no length, and then no progress is
                // reported.
                val totalBytes = body.contentLength()
                try {
                    body.byteStream().use { inputStream ->
                        destFile.outputStream().use { outputStream ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            var totalRead: Long = 0
                            // also stores the read count before the -1 end-of-stream check, and
                            // each chunk is at most 8192 bytes.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                                totalRead += bytesRead
                                if (totalBytes > 0) {
                                    // Progress is a fraction from 0 to 1 and is reported with the
                                    // total byte count. For example, 8192 of 32768 bytes gives
                                    // 0.25.
                                    val progress = totalRead.toFloat() / totalBytes
                                    callback.onProgress(progress, totalBytes)
                                }
                            }
                            outputStream.flush()
                        }
                    }
                    // onSuccess fires after use has closed both streams, so the file is complete
                    // when the callback receives it.
                    callback.onSuccess(destFile)
                } catch (e: Exception) {
                    // Any read or write error, including one from a cancelled call, goes to
                    // onError, and a partly written file stays on disk.
                    callback.onError(e)
                } finally {
                    // finally closes the response whether or not the copy succeeded.
                    response.close()
                }
            }
        })
    }

    /**
     * The TreeMap orders keys lexicographically and toString converts each value, so the same
     * input always gives the same order. Keys cannot repeat because the source is a map.
     */
    private fun transform(params: Map<String, Any>): Map<String, String> {
        val temp: MutableMap<String, String> = TreeMap()
        params.forEach { (key, value) ->
            val realValue: String = value.toString()
            temp[key] = realValue
        }
        return temp
    }
}
