/*
 * Wraps network calls for Android view models in two ways. Retrofit-style calls are run through
 * viewModelScope, and their NetResponse codes are routed to success or error callbacks, with 20000
 * as the only success code. Server-sent event streams are read line by line and turned into typed
 * SSEEvent values. Work that blocks runs on Dispatchers.IO, and every callback is switched back to
 * Dispatchers.Main. Errors that reach the default error handlers end up in netErText, which the UI
 * can observe.
 */
package com.norbelia.total.viewmodel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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

open class BaseNetAndroidViewModel(val app: Application) : AndroidViewModel(app) {
    internal val TAG = "BaseNetViewModel"
    /**
     * Only subclasses can write this; outside code sees it through the read-only netErText. Both
     * onNetRequestErr overloads feed it, so it is where every default error handler lands.
     */
    protected val _netErText = MutableLiveData<String>()
    val netErText: LiveData<String> = _netErText

    private val mLocalTrailMap = HashMap<String, String>()


    companion object {
        // Lives in the companion object, so it has no receiver and takes the view model only to
        // read its TAG. A response with code 20000 goes to successBlock. Any other code goes to
        // errBlock with the server's code and message.
        private fun <T : NetResponse> handleNetResponse(
            successBlock: (T) -> Unit,
            model: BaseNetAndroidViewModel,
            errBlock: (Int, String) -> Unit,
            response: T
        ) {
            if (response.code == 20000) {
                successBlock(response)
                return
            } else {
                LL.e(
                    model.TAG,
                    "launchNetRequest code:" + response.code + " message:" + response.message
                )
                // Code 40000 with a non-empty message also passes that message to Toaster.k before
                // errBlock runs. For any other failing code, only errBlock is called.
                if (response.code == 40000) {
                    if (!response.message.isNullOrEmpty()) {
                        Toaster.k(response.message)
                    }
                }
                errBlock(response.code, response.message)
            }
        }

        private fun handleNetThrowable(
            model: BaseNetAndroidViewModel,
            errBlock: (Int, String) -> Unit,
            e: Throwable
        ) {
            e.printStackTrace()
            LL.e(
                model.TAG,
                "launchNetRequest throwable message:" + e.message
            )
            // Every thrown error becomes the code -9. A throwable with a null message yields the
            // text "null" here, because Kotlin's toString on null returns that.
            errBlock(-9, e.message.toString())
        }
    }

    /**
     * The code argument is not used; only msg is passed on. Subclasses can override this to react
     * to specific codes.
     */
    protected open fun onNetRequestErr(code: Int, msg: String) {
        _netErText.postValue(msg)

    }

    protected open fun onNetRequestErr(msg: String) {
        _netErText.postValue(msg)
    }

    /**
     * 检查网络应答
     */
    protected fun <T : NetResponse> checkNetResponse(
        data: T
    ): Boolean {
        // Gives a yes-or-no answer only, with no callbacks, for callers that branch on their own.
        return data.code == 20000
    }

    /**
     * 检查网络应答
     */
    protected fun <T> checkNetDataResponse(
        data: NetDataResponse<T>,
        successBlock: (T) -> Unit = { },
        errBlock: ((Int, String) -> Unit) = {
            code: Int, msg: String ->
            onNetRequestErr(code, msg)
        }
    ) {
        // The default errBlock sends failures to onNetRequestErr, so a caller passing only
        // successBlock still gets errors into netErText.
        if (data.code == 20000) {
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }


    /**
     * 检查网络应答
     */
    protected fun <T> checkNetListDataResponse(
        data: NetPaginationResponse<T>,
        successBlock: (NetListData<T>) -> Unit = { },
        errBlock: ((Int, String) -> Unit) = { code: Int, msg: String ->
            onNetRequestErr(code, msg)
        }
    ) {
        // The same 20000 check as checkNetDataResponse, but successBlock receives the paginated
        // NetListData wrapper rather than a single item.
        if (data.code == 20000) {
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    /**
     * 检查网络应答
     */
    protected fun <T : NetResponse> checkNetResponse(
        data: T,
        successBlock: (T) -> Unit = { },
        errBlock: ((Int, String) -> Unit) = { code: Int, msg: String ->
            onNetRequestErr(code, msg)
        }
    ) {
        if (data.code == 20000) {
            successBlock(data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    protected fun clearAsyncRequest() {
        viewModelScope.coroutineContext.cancelChildren()
    }

    protected fun <T> launchCoroutineRequest(
        requestBlock: suspend () -> T,
        successBlock: (T) -> Unit = { },
        errBlock: ((Throwable) -> Unit) = { _: Throwable ->
        },
        finallyBlock: (() -> Unit) = {

        },
    ) {
        // The coroutine starts on Main, so successBlock, errBlock and finallyBlock all run on the
        // main thread. Only requestBlock is moved to IO.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                val responseEntity = withContext(Dispatchers.IO) {
                    requestBlock.invoke()
                }
                successBlock.invoke(responseEntity)
            } catch (e: CancellationException) {
                //协程取消的异常不走 errBlock
                throw e
            } catch (e: Throwable) {
                LL.w(TAG, "=====launchCoroutineRequest.err->$e")
                e.printStackTrace()
                errBlock.invoke(e)
            } finally {
                // Runs after either success or error, so callers can clear loading state in one
                // place.
                finallyBlock()
            }
        }
    }

    protected fun <T : NetResponse> launchNetRequest(
        request: suspend () -> T,
        onSuccess: (T) -> Unit = { },
        onError: ((Int, String) -> Unit) = { code: Int, msg: String ->
            onNetRequestErr(code, msg)
        },
    ) {
        // Stacks two layers of handling. launchCoroutineRequest catches exceptions, and
        // handleNetResponse and handleNetThrowable then reduce both server codes and exceptions to
        // one (Int, String) onError. For example, a response with code 30000 calls
        // onError(30000, message), and a timeout calls onError(-9, its message).
        launchCoroutineRequest(
            requestBlock = request,
            successBlock = { data -> handleNetResponse(onSuccess, this, onError, data) },
            errBlock = { throwable -> handleNetThrowable(this, onError, throwable) }
        )
    }

    /**
     * Launch a streaming SSE request on IO dispatcher and parse each event.
     * Returns the parent Job so caller can cancel when no longer needed.
     *
     * @param requestBlock Suspending function that returns raw Response<ResponseBody>
     * @param onEvent Callback on main dispatcher for each parsed SSEEvent
     * @param onComplete Optional callback invoked after stream ends (success, error, or cancelled)
     */
    protected fun launchStreamRequest(
        requestBlock: suspend () -> Response<ResponseBody>,
        onEvent: suspend (SSEEvent) -> Unit,
        onComplete: (suspend () -> Unit)? = null,
    ): Job {
        // Unlike the other launchers, this one returns its Job so the caller can cancel a long
        // stream. requestBlock and all reading run on IO.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = requestBlock()
                // For a non-2xx status, no lines are read. A single HttpError carrying the error
                // body text is delivered, and the coroutine ends.
                if (!response.isSuccessful) {
                    val errBody = response.errorBody()?.string()
                    LL.e(TAG, "SSE HTTP Error: ${response.code()}, body=$errBody")
                    withContext(Dispatchers.Main) {
                        onEvent(SSEEvent.HttpError(response.code(), errBody))
                    }
                    return@launch
                }

                val body = response.body()
                if (body == null) {
                    LL.e(TAG, "SSE response body is null")
                    withContext(Dispatchers.Main) {
                        onEvent(SSEEvent.HttpError(response.code(), "Empty response body"))
                    }
                    return@launch
                }

                // currentEventType holds the value of the last "event:" line until the next data
                // line uses it. sawSSEEvent records whether any data line has arrived yet.
                var currentEventType: String? = null
                var sawSSEEvent = false
                body.source().use { source ->
                    while (!source.exhausted()) {
                        val line = source.readUtf8Line() ?: break
                        val trimmed = line.trim()
                        if (trimmed.isEmpty()) {
                            continue
                        }
                        // Parse SSE event type line (e.g. "event: error")
                        if (trimmed.startsWith("event:")) {
                            currentEventType = trimmed.substringAfter("event:").trim()
                            continue
                        }
                        if (!trimmed.startsWith("data:")) {
                            // A plain JSON body before any data line is an error response
                            if (!sawSSEEvent && trimmed.startsWith("{") && trimmed.endsWith("}")) {
                                try {
                                    val json = JSONObject(trimmed)
                                    // Missing fields fall back to code 40000 and the message
                                    // "Request failed".
                                    val errorCode = json.optInt("code", 40000)
                                    val errorMessage = json.optString("message", "Request failed")
                                    val errorData = json.optJSONObject("data")
                                    // If a "data" object is present, its "error" field supplies
                                    // the type. org.json returns "" when that field is missing, so
                                    // "type" is only consulted when "data" itself is absent.
                                    val errorType = errorData?.optString("error")
                                        ?: json.optString("type", "error")
                                    withContext(Dispatchers.Main) {
                                        onEvent(SSEEvent.Error(errorCode, errorMessage, errorType))
                                    }
                                } catch (e: JSONException) {
                                    // Ignore malformed JSON error bodies and keep reading.
                                    continue
                                }
                                break
                            }
                            continue
                        }
                        // Only lines that begin with "data:" reach the parser. Any other non-empty
                        // line that is not an event line or a leading JSON error body is dropped.
                        sawSSEEvent = true
                        val dataStr = trimmed.substringAfter("data:").trim()
                        val event = parseSSEData(dataStr, currentEventType)
                        withContext(Dispatchers.Main) {
                            onEvent(event)
                        }
                        // A Done event is still delivered to onEvent first, and then the loop ends
                        // without reading the rest of the body.
                        if (event is SSEEvent.Done) {
                            break
                        }
                        // Reset event type after processing
                        currentEventType = null
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is logged, not reported as an error
                LL.d(TAG, "SSE stream cancelled by user")
            } catch (e: Exception) {
                // Any other failure, such as an I/O error while reading, becomes a NetworkError
                // that carries the exception.
                LL.e(TAG, "SSE NetworkError: ${e.message}")
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onEvent(SSEEvent.NetworkError(e))
                }
            } finally {
                // onComplete fires on every exit path
                withContext(NonCancellable + Dispatchers.Main) {
                    onComplete?.invoke()
                }
            }
        }
    }

    /**
     * Parse a raw SSE data line into a typed SSEEvent
     */
    private fun parseSSEData(data: String, eventType: String?): SSEEvent {
        // [DONE] sentinel — stream finished normally
        if (data == "[DONE]") {
            // Checked before the empty and JSON cases, so the exact text [DONE] always ends the
            // stream.
            return SSEEvent.Done
        }

        if (data.isEmpty()) {
            return SSEEvent.Data(rawData = "", json = null, eventType = eventType)
        }

        // Payloads that are not JSON keep json as null but are still delivered as Data, with their
        // raw text.
        val json = try {
            JSONObject(data)
        } catch (e: Exception) {
            null
        }

        // Explicit error event
        if (eventType == "error" && json != null) {
            // Becomes an Error only when the preceding event line was "error" and the payload
            // parsed as JSON. For example, event "error" with data "oops" falls through to Data.
            return SSEEvent.Error(
                code = json.optInt("code", 50000),
                message = json.optString("message", "Unknown error"),
                type = json.optString("type", "error")
            )
        }

        // For example, data {"t":"hi"} with no event line gives Data(rawData = that text, json =
        // parsed object, eventType = null).
        return SSEEvent.Data(rawData = data, json = json, eventType = eventType)
    }

    /**
     * Convert an SSE error event to a user-facing message.
     */
    protected open fun onSSEError(event: SSEEvent): String {
        // Turns each error kind into display text. Error uses the server message, HttpError gives
        // for example "HTTP Error 502", and NetworkError uses the exception's localized message.
        // Data and Done fall to "Unknown error".
        return when (event) {
            is SSEEvent.Error -> {
                // Log all business errors for debugging
                LL.e(TAG, "SSE Business Error: [${event.type}] code=${event.code}, msg=${event.message}")
                event.message
            }
            is SSEEvent.HttpError -> {
                val code = "HTTP Error ${event.httpCode}"
                LL.e(TAG, "SSE HTTP Error: $code, body=${event.body}")
                code
            }
            is SSEEvent.NetworkError -> {
                val msg = event.exception.localizedMessage ?: "Network error"
                LL.e(TAG, "SSE Network Error: $msg")
                msg
            }
            else -> "Unknown error"
        }
    }

    /**
     * Check if SSE error is auth_required.
     */
    protected fun isSSEAuthRequired(event: SSEEvent): Boolean {
        // Only business Error events can match. An HttpError with status 401 returns false here.
        return event is SSEEvent.Error && event.type == "auth_required"
    }

    /**
     * Check if SSE error is quota_exceeded.
     */
    protected fun isSSEQuotaExceeded(event: SSEEvent): Boolean {
        return event is SSEEvent.Error && event.type == "quota_exceeded"
    }
}
