/*
 * Wraps the app's AI chat endpoints for UI callers: it fetches the user's point total and the
 * model list, keeps the chosen model in MMKV, and streams chat replies. Each network call is
 * launched on Dispatchers.IO in the caller's scope and hands results back through callbacks on
 * Dispatchers.Main. fetchModels and getCachedSelectedModel both pass ids through
 * isSupportedChatModel, so a model rejected by the keyword filter is never offered or restored.
 * startStream reads the response line by line as server-sent events, forwarding each text delta
 * and ending every run with onComplete.
 */
package com.norbelia.total.utils

import com.norbelia.total.bean.AGAiChatRequest
import com.norbelia.total.bean.AGAiModel
import com.norbelia.total.net.api.BaseApi
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

object AGAiStreamHelper {

    private const val TAG = "AGAiStreamHelper"
    /**
     * Shared key between saveSelectedModel and getCachedSelectedModel; the stored value is the
     * model serialized by Gson as JSON.
     */
    private const val MODEL_KEY = "ai_chat_selected_model"

    private val mmkv: MMKV by lazy { MMKV.defaultMMKV() }
    private val gson: Gson by lazy { Gson() }

    /**
     * Written from an IO coroutine in fetchModels and read by later callers on other threads, so
     * it is volatile; it stays empty until a fetch returns at least one supported model.
     */
    @Volatile
    private var cachedModels: List<AGAiModel> = emptyList()

    /**
     * 从缓存恢复上次选中的模型
     */
    fun getCachedSelectedModel(): AGAiModel? {
        val json = mmkv.decodeString(MODEL_KEY)
        if (json.isNullOrEmpty()) return null
        return try {
            // The id is checked again on restore, so a saved model that the keyword filter now
            // rejects yields null; malformed JSON also yields null instead of throwing.
            gson.fromJson(json, AGAiModel::class.java)?.takeIf { isSupportedChatModel(it.id) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 拉取用户积分总数
     */
    fun fetchIntegral(scope: CoroutineScope, onResult: (Long) -> Unit) {
        // Logged-out users get 0 at once on the calling thread, with no request made.
        if (!AGV2UserUtils.isLogin()) {
            onResult(0)
            return
        }
        scope.launch(Dispatchers.IO) {
            try {
                val resp = BaseApi.getIntegralApi().integralRank()
                // A missing data object counts as zero points; on any exception only a warning is
                // logged and onResult is not called.
                val total = resp.data?.total_fraction ?: 0L
                withContext(Dispatchers.Main) { onResult(total) }
            } catch (e: Exception) {
                LL.w(TAG, "Failed to fetch user integral: ${e.message}")
            }
        }
    }

    /**
     * 异步拉取 AI 模型列表，仅返回文本对话模型，通过简单的静态黑名单进行过滤。
     */
    fun fetchModels(scope: CoroutineScope, onResult: (List<AGAiModel>) -> Unit) {
        // Cached models are delivered immediately, so onResult may run twice: once now with the
        // cache and again after the fresh list arrives.
        if (cachedModels.isNotEmpty()) {
            onResult(cachedModels)
        }
        scope.launch(Dispatchers.IO) {
            try {
                val resp = BaseApi.getAiApi().getModels()
                val filtered = (resp.data ?: emptyList()).filter { isSupportedChatModel(it.id) }
                // An empty filtered result leaves the previous cache in place and skips the
                // callback, so callers never receive an empty list from the network path.
                if (filtered.isEmpty()) {
                    return@launch
                }
                cachedModels = filtered
                withContext(Dispatchers.Main) { onResult(filtered) }
            } catch (e: Exception) {
                LL.w(TAG, "Failed to fetch AI models: ${e.message}")
            }
        }
    }

    /**
     * 根据模型 ID 判断是否属于可用的文本对话模型。
     */
    fun isSupportedChatModel(modelId: String): Boolean {
        if (modelId.isBlank()) {
            return false
        }
        // Matching is by case-insensitive substring, so "BAAI/bge-m3" is rejected because it
        // contains "bge-m3", while "Qwen2.5-72B-Instruct" passes because none of the keywords
        // occur in "qwen2.5-72b-instruct".
        val lowerId = modelId.lowercase()
        val blockedKeywords = listOf(
            // 向量 / Rerank
            "embedding",
            "bge-m3",
            "bge-large",
            "bge-small",
            "bge-base",
            "bce-embedding",
            "e5-",
            "rerank",
            "bge-reranker",
            "bce-reranker",
            // 图像生成
            "flux",
            "kolors",
            "stable-diffusion",
            "sdxl",
            "sd3",
            "z-image",
            "wan2.2",
            "ernie-image",
            "qwen-image",
            "hidream",
            "instantx",
            // 语音 / TTS / ASR
            "cosyvoice",
            "sensevoice",
            "telespeech",
            "moss-ttsd",
            "fish-speech",
            "minicpm-o",
            "whisper",
            "tts",
            "speech",
            "asr",
            "voice",
            "audio",
            "music",
            "sound",
            // 视频
            "wan2.1-t2v",
            "wan2.1-i2v",
            "cogvideo",
            "t2v",
            "i2v",
            // OCR
            "paddleocr",
            "ocr"
        )
        // Returns true only when no keyword appears anywhere in the id.
        return blockedKeywords.none { keyword -> lowerId.contains(keyword) }
    }

    /**
     * 保存用户选择的模型到 MMKV（跨页面/重启保留）
     */
    fun saveSelectedModel(model: AGAiModel) {
        try {
            // Serialization or storage failures are swallowed, so the previous selection stays
            // stored.
            mmkv.encode(MODEL_KEY, gson.toJson(model))
        } catch (e: Exception) { }
    }

    /**
     * 启动 SSE 流式请求。
     * [onDelta] 每收到一段内容时在主线程回调（可能被调用多次）。[onComplete] 流结束或出错时回调。
     *
     * @return 返回 Job，可在页面销毁时 cancel()。
     */
    fun startStream(
        scope: CoroutineScope,
        request: AGAiChatRequest,
        onDelta: (String) -> Unit,
        onError: (String) -> Unit,
        onComplete: () -> Unit
    ): Job {
        // The returned Job is the only handle for stopping the stream; cancelling it ends the read
        // loop and still runs the finally block.
        return scope.launch(Dispatchers.IO) {
            try {
                val api = BaseApi.getAiApi()
                val response: Response<ResponseBody> = api.chatStream(request)

                if (response.isSuccessful) {
                    val source = response.body()?.source()
                    if (source != null) {
                        // Becomes true at the first data: line, and after that, bare JSON lines
                        // are no longer read as error bodies.
                        var receivedEventPayload = false
                        source.use { peekSource ->
                            while (!peekSource.exhausted()) {
                                // Lines are read one at a time, so each callback fires as soon as
                                // its line arrives rather than after the whole body.
                                val line = peekSource.readUtf8Line() ?: break
                                val trimmedLine = line.trim()
                                if (trimmedLine.isEmpty()) {
                                    continue
                                }
                                if (trimmedLine.startsWith("data:")) {
                                    receivedEventPayload = true
                                    val chunkStr = trimmedLine.substringAfter("data:").trim()
                                    // "[DONE]" ends the loop without a callback; onComplete still
                                    // follows from the finally block.
                                    if (chunkStr == "[DONE]") break
                                    try {
                                        val jsonObj = JSONObject(chunkStr)
                                        // A chunk without a choices array is skipped; for example,
                                        // data: {"choices":[{"delta":{"content":"Hi"}}]} yields
                                        // onDelta("Hi").
                                        val choices = jsonObj.optJSONArray("choices") ?: continue
                                        if (choices.length() > 0) {
                                            val delta =
                                                choices.getJSONObject(0).optJSONObject("delta")
                                            // Only the first choice's delta is used; a missing
                                            // delta gives an empty string, which is not forwarded.
                                            val deltaText = delta?.optString("content") ?: ""
                                            // Avoid appending "null" literal if content is missing or explicitly null
                                            if (deltaText != "null" && deltaText.isNotEmpty()) {
                                                withContext(Dispatchers.Main) {
                                                    onDelta(deltaText)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        if (e is java.util.concurrent.CancellationException) throw e
                                        // 此处跳过部分非合法数据
                                        LL.w(TAG, "Failed to parse data line: $chunkStr")
                                    }
                                    continue
                                }

                                // A lone JSON object before any data: line is taken as an error
                                // body: {"message":"quota exceeded"} gives onError("quota
                                // exceeded") and stops reading, while a line that fails to parse
                                // is ignored.
                                if (!trimmedLine.startsWith("event: error") && !receivedEventPayload &&
                                    trimmedLine.startsWith("{") && trimmedLine.endsWith("}")
                                ) {
                                    try {
                                        val parsed = JSONObject(trimmedLine)
                                        // The fallback text is used when the object has no message
                                        // field.
                                        val errorMessage = parsed.optString("message", "Request failed")
                                        withContext(Dispatchers.Main) {
                                            onError(errorMessage)
                                        }
                                        break
                                    } catch (e: JSONException) {
                                        // ignore and continue reading the stream
                                    }
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            onError("Response body is empty")
                        }
                    }
                } else {
                    // For a failed status, a JSON body with a message field supplies the error
                    // text; for example, a 500 with {"message":"busy"} reports "busy", while a
                    // plain-text body reports "HTTP 500".
                    val errorBody = response.errorBody()?.string() ?: ""
                    var errorMsg = "HTTP ${response.code()}"
                    try {
                        val jsonObj = JSONObject(errorBody)
                        if (jsonObj.has("message")) {
                            errorMsg = jsonObj.optString("message")
                        }
                    } catch (e: Exception) { }

                    LL.e(TAG, "Stream failed: $errorMsg")
                    withContext(Dispatchers.Main) {
                        onError(errorMsg)
                    }
                }
            } catch (e: java.util.concurrent.CancellationException) {
                // 用户主动停止，静默处理，不报错
                LL.d(TAG, "Stream cancelled by user")
            } catch (e: Exception) {
                // Any other failure, such as a network or IO error, is reported through onError
                // with the exception's localized message or a fixed fallback.
                LL.e(TAG, "Stream error: ${e.message}")
                withContext(Dispatchers.Main) {
                    onError(e.localizedMessage ?: "Network error")
                }
            } finally {
                // onComplete runs after success, error or cancellation alike, so callers can rely
                // on it to reset their streaming state.
                withContext(NonCancellable + Dispatchers.Main) { onComplete() }
            }
        }
    }
}
