/*
 * One event of a server-sent-events (SSE) stream as the base view models hand it on: a data frame,
 * the end marker, a business error the server sent, an HTTP error, or a network failure.
 */
package com.norbelia.total.viewmodel.base

import org.json.JSONObject

sealed class SSEEvent {
    /** A data frame: its raw text, the JSON it parsed to (null if none) and its event name. */
    data class Data(val rawData: String, val json: JSONObject?, val eventType: String?) : SSEEvent()

    /** The stream's end marker, "[DONE]". */
    object Done : SSEEvent()

    /** An error the server reported in the stream, e.g. type auth_required or quota_exceeded. */
    data class Error(val code: Int, val message: String, val type: String) : SSEEvent()

    /** A non-2xx HTTP answer, with its body. */
    data class HttpError(val httpCode: Int, val body: String?) : SSEEvent()

    /** The request or the read failed. */
    data class NetworkError(val exception: Exception) : SSEEvent()
}
