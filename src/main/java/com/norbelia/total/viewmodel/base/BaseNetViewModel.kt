/*
 * Wraps the ViewModel's coroutine network calls and turns each reply into a success callback or an
 * error callback keyed on a business code, where 20000 means success. Plain requests run on the IO
 * dispatcher and report back on Main. Any failure that is not a cancellation becomes the error
 * code -9. Server-sent-event streams are read line by line on IO, and every parsed event is handed
 * to a callback on Main. Errors that no caller handles fall back to onNetRequestErr, which posts
 * to _netErText, and UI code watches that through netErText.
 */
package com.norbelia.total.viewmodel.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetListData
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.utils.LL
import com.hjq.toast.Toaster
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

/**
 * BaseNetViewModel 提供网络请求基础支持
 * 包含请求状态管理、异常捕获以及响应解析回调
 */
open class BaseNetViewModel : ViewModel() {

    private val TAG = "BaseNetViewModel" // 打印日志的TAG

    /**
     * Only subclasses write to this; outside code gets the read-only netErText view.
     */
    protected val _netErText = MutableLiveData<String>()

    val netErText: LiveData<String> = _netErText

    private val mLocalTrailMap =
        HashMap<String, String>()

    // ----------- 核心网络请求封装 -----------

    /**
     * 发起带去包裹对象的网络请求
     */
    protected fun <T : NetResponse> launchNetRequest(
        request: suspend () -> T,
        onSuccess: (T) -> Unit = ::ignoreNetResponse,
        onError: (errCode: Int, errMsg: String) -> Unit = { errCode, errMsg ->
            onNetRequestErr(
                errCode,
                errMsg
            )
        }
    ) {
        // Chains the generic coroutine runner with the companion helpers: a returned body is
        // judged by its code, and a thrown error becomes code -9 through the same onError.
        launchCoroutineRequest(
            request,
            {
                // 响应结果处理
                handleNetResponse(onSuccess, this, onError, it)
            },
            {
                // 异常回调
                handleRequestError(this, onError, it)
            }
        )
    }

    /**
     * 直接解析网络返回体
     */
    protected fun <T : NetResponse> checkNetResponse(
        data: T,
        successBlock: (T) -> Unit = ::ignoreResponse,
        errBlock: (errCode: Int, errMsg: String) -> Unit = { errCode, errMsg ->
            onNetRequestErr(
                errCode,
                errMsg
            )
        }
    ) {
        // Only 20000 counts as success; any other code goes to errBlock with the server's message
        // unchanged.
        if (data.code == 20000) {
            successBlock(data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    /**
     * 判断网络返回体是否成功
     */
    protected fun <T : NetResponse> checkNetResponse(data: T): Boolean {
        // Same test as the callback overload, for callers that want to branch themselves.
        return data.code == 20000
    }

    /**
     * 检查 data 中包含的业务体
     */
    protected fun <T> checkNetDataResponse(
        data: NetDataResponse<T>,
        successBlock: (T) -> Unit = ::ignoreData,
        errBlock: (errCode: Int, errMsg: String) -> Unit = { errCode, errMsg ->
            onNetRequestErr(
                errCode,
                errMsg
            )
        }
    ) {
        // On success the caller gets only the unwrapped data payload, not the envelope.
        if (data.code == 20000) {
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    /**
     * 检查 data 中包含的列表业务体
     */
    protected fun <T> checkNetListDataResponse(
        data: NetPaginationResponse<T>,
        successBlock: (NetListData<T>) -> Unit = ::ignoreListData,
        errBlock: (errCode: Int, errMsg: String) -> Unit = { errCode, errMsg ->
            onNetRequestErr(
                errCode,
                errMsg
            )
        }
    ) {
        // Paginated replies hand over the NetListData wrapper, so the caller still sees the list
        // together with its paging fields.
        if (data.code == 20000) {
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    /**
     * 清除取消所有的异步网络请求
     */
    protected fun clearAsyncRequest() {
        // Only the scope's child jobs are cancelled, so later launch calls still start.
        viewModelScope.coroutineContext.cancelChildren()
    }

    /**
     * 发起单次请求（带 err 捕获）
     */
    protected fun <T> launchCoroutineRequest(
        block: suspend () -> T,
        onSuccess: (T) -> Unit = ::ignoreSuccess,
        onError: (t: Throwable) -> Unit = ::ignoreError,
        finallyBlock: () -> Unit = ::ignoreFinally
    ) {
        // Starts on Main so the success, error and finally callbacks can touch UI state directly;
        // only block is moved off the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                val result = withContext(Dispatchers.IO) {
                    block()
                }
                onSuccess(result)
            } catch (t: Throwable) {
                // Rethrowing keeps coroutine cancellation working; otherwise a cleared scope or a
                // cleared ViewModel would be reported through onError as a failed request.
                if (t is CancellationException) {
                    throw t
                }
                LL.w(TAG, "=====launchCoroutineRequest.err->$t")
                t.printStackTrace()
                onError(t)
            } finally {
                // Runs after success and after a reported error alike, so it suits hiding a
                // loading indicator.
                finallyBlock()
            }
        }
    }

    /**
     * 发起 SSE 流式请求
     */
    protected fun launchStreamRequest(
        requestBlock: suspend () -> Response<ResponseBody>,
        onEvent: suspend (SSEEvent) -> Unit,
        onComplete: (suspend () -> Unit)? = null
    ): Job {
        // The returned Job lets the caller cancel just this stream without cancelling other
        // requests.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = requestBlock()
                // A non-2xx status is reported once as HttpError, with the raw error body, and the
                // stream is not read.
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.string()
                    LL.e(TAG, "SSE HTTP Error: ${response.code()}, body=$errorBody")
                    withContext(Dispatchers.Main) { onEvent(SSEEvent.HttpError(response.code(), errorBody)) }
                    return@launch
                }

                val body = response.body()
                if (body == null) {
                    LL.e(TAG, "SSE response body is null")
                    withContext(Dispatchers.Main) { onEvent(SSEEvent.HttpError(response.code(), "Empty response body")) }
                    return@launch
                }

                // use closes the response source whenever the loop ends, whether by break, end of
                // stream or exception.
                body.source().use { source ->
                    var currentEvent: String? = null
                    // Becomes true on the first data line; after that, the raw-JSON fallback
                    // branch is never taken.
                    var dataFrameParsed = false

                    while (!source.exhausted()) {
                        val line = source.readUtf8Line() ?: break
                        
                        val trimmedLine = line.trim()
                        // Blank lines, which separate SSE events, carry nothing here because the
                        // event name is reset after each data line instead.
                        if (trimmedLine.isEmpty()) continue

                        when {
                            trimmedLine.startsWith("event:") -> {
                                // Remembered only until the next data line, which consumes it; for
                                // example "event: error" followed by "data: {...}" yields an Error
                                // event.
                                currentEvent = trimmedLine.substringAfter("event:").trim()
                            }
                            trimmedLine.startsWith("data:") -> {
                                dataFrameParsed = true
                                val jsonStr = trimmedLine.substringAfter("data:").trim()
                                val sseEvent = parseSSEData(jsonStr, currentEvent)
                                
                                // 在 Main 线程回调具体业务逻辑
                                withContext(Dispatchers.Main) {
                                    onEvent(sseEvent)
                                }
                                
                                // Stops reading as soon as the "[DONE]" marker has been delivered,
                                // even if the server keeps the connection open.
                                if (sseEvent is SSEEvent.Done) {
                                    break
                                }
                                currentEvent = null // reset event after processing data
                            }
                            // Covers a server that answers with a bare JSON error line in place of
                            // SSE frames; the first such line ends the stream.
                            !dataFrameParsed && trimmedLine.startsWith("{") && trimmedLine.endsWith("}") -> {
                                // 兜底容错：如果服务端没有使用 SSE 标准格式，而是直接在长连接中发了一行抛出 JSON 错误
                                try {
                                    val jsonObj = JSONObject(trimmedLine)
                                    // Defaults differ from parseSSEData: a fallback line without a
                                    // code yields 40000 there but 50000 here.
                                    val code = jsonObj.optInt("code", 40000)
                                    val msg = jsonObj.optString("message", "Request failed")
                                    val dataNode = jsonObj.optJSONObject("data")
                                    // The type comes from data.error when a data object exists,
                                    // and in that case a missing key gives "" from optString
                                    // rather than falling back to "type".
                                    val errorType = dataNode?.optString("error") ?: jsonObj.optString("type", "error")
                                    
                                    val errEvent = SSEEvent.Error(code, msg, errorType)
                                    withContext(Dispatchers.Main) { onEvent(errEvent) }
                                    break
                                } catch (e: JSONException) {
                                    // 忽略非 JSON 格式的行
                                }
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // 当主动 clearAsyncRequest 时会抛出，属于正常的终止
                LL.d(TAG, "SSE stream cancelled by user")
            } catch (e: Exception) {
                LL.e(TAG, "SSE NetworkError: ${e.message}")
                e.printStackTrace()
                withContext(Dispatchers.Main) { onEvent(SSEEvent.NetworkError(e)) }
            } finally {
                // 唯一收敛：无论什么情况结束（正常、取消、异常），都只通知一次完成
                withContext(NonCancellable + Dispatchers.Main) { onComplete?.invoke() }
            }
        }
    }

    /**
     * 解析单行 data JSON 数据
     */
    internal fun parseSSEData(jsonStr: String, eventName: String?): SSEEvent {
        // The literal [DONE] sentinel is checked before any JSON parsing, so it never reaches the
        // Data path.
        if (jsonStr == "[DONE]") {
            return SSEEvent.Done
        }

        // An empty data line still produces a Data event, with a null JSON object, so callers must
        // accept empty text.
        if (jsonStr.isEmpty()) {
            return SSEEvent.Data("", null, eventName)
        }

        // Non-JSON payloads are allowed: they produce Data with a null jsonObject instead of
        // failing the stream.
        val jsonObject = try {
            JSONObject(jsonStr)
        } catch (e: Exception) {
            null
        }

        // 当包含 event: error 标头且内容为 JSON 时拦截
        if (eventName == "error" && jsonObject != null) {
            // For example, event "error" with data {"message":"x"} gives Error(50000, "x",
            // "error"); the same payload under any other event name stays Data.
            val code = jsonObject.optInt("code", 50000)
            val message = jsonObject.optString("message", "Unknown error")
            val errorType = jsonObject.optString("type", "error")
            return SSEEvent.Error(code, message, errorType)
        }

        return SSEEvent.Data(jsonStr, jsonObject, eventName)
    }

    /**
     * 流式响应错误统一处理
     */
    protected open fun onSSEError(event: SSEEvent): String {
        // Maps an error event to the text to show and logs its details; Data and Done fall through
        // to "Unknown error".
        return when (event) {
            is SSEEvent.Error -> {
                LL.e(TAG, "SSE Business Error: [${event.type}] code=${event.code}, msg=${event.message}")
                event.message
            }
            is SSEEvent.HttpError -> {
                val msg = "HTTP Error ${event.httpCode}"
                LL.e(TAG, "SSE HTTP Error: $msg, body=${event.body}")
                msg
            }
            is SSEEvent.NetworkError -> {
                // Falls back to a fixed text when the exception has no localized message.
                val msg = event.exception.localizedMessage ?: "Network error"
                LL.e(TAG, "SSE Network Error: $msg")
                msg
            }
            else -> "Unknown error"
        }
    }

    /**
     * 判断是否为 auth_required 鉴权失败
     */
    protected fun isSSEAuthRequired(event: SSEEvent): Boolean {
        // Only business Error events can match; HTTP or network failures never count as auth or
        // quota problems.
        return event is SSEEvent.Error && event.type == "auth_required"
    }

    /**
     * 判断是否为 quota_exceeded 额度不足
     */
    protected fun isSSEQuotaExceeded(event: SSEEvent): Boolean {
        return event is SSEEvent.Error && event.type == "quota_exceeded"
    }

    /**
     * 设置全局网络请求错误，通常会通过布管消息传递个 UI
     */
    protected open fun onNetRequestErr(errCode: Int, errMsg: String) {
        // Default target of every errBlock default in this class; the code is dropped and only the
        // message is posted.
        _netErText.postValue(errMsg)
    }

    protected open fun onNetRequestErr(errMsg: String) {
        _netErText.postValue(errMsg)
    }

    companion object {
        /**
         * Code 40000 with a non-empty message gets an extra Toaster.k call before errBlock; every
         * other non-success code only reaches errBlock.
         */
        private fun <T : NetResponse> handleNetResponse(
            successBlock: (T) -> Unit,
            model: BaseNetViewModel,
            errBlock: (errCode: Int, errMsg: String) -> Unit,
            it: T
        ) {
            if (it.code == 20000) {
                successBlock(it)
            } else {
                LL.e(model.TAG, "launchNetRequest code:${it.code} message:${it.message}")
                if (it.code == 40000 && it.message.isNotEmpty()) {
                    Toaster.k(it.message)
                }
                errBlock(it.code, it.message)
            }
        }

        private fun handleRequestError(
            model: BaseNetViewModel,
            errBlock: (errCode: Int, errMsg: String) -> Unit,
            it: Throwable
        ) {
            it.printStackTrace()
            LL.e(model.TAG, "launchNetRequest throwable message:${it.message}")
            // A thrown error has no server code, so -9 marks it; a null exception message becomes
            // the text "null".
            errBlock(-9, it.message.toString())
        }

        /**
         * The ignore helpers are the no-op defaults that let callers pass only the callbacks they
         * need.
         */
        private fun ignoreSuccess(data: Any?) {
        }

        private fun ignoreError(t: Throwable) {
        }

        private fun ignoreFinally() {
        }

        private fun ignoreResponse(response: NetResponse) {
        }

        private fun ignoreNetResponse(response: NetResponse) {
        }

        private fun ignoreData(data: Any?) {
        }

        private fun ignoreListData(data: NetListData<*>?) {
        }
    }

}
