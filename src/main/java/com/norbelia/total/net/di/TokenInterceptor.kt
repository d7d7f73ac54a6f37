/*
 * Checks HTTP responses for server-side account status codes without changing them: intercept lets
 * the call proceed, copies up to 64 KiB of a textual body, and parses it into NetResponse.
 * Depending on the code, it signs the user out, shows a toast or reloads the package mapping. The
 * original response is always returned, so callers still receive and read the full body
 * themselves.
 */
package com.norbelia.total.net.di

import android.content.Intent
import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.activity.AGLoginActivity
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.LL
import com.google.gson.Gson
import com.hjq.toast.Toaster
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {

    companion object {
        /**
         * Peek limit; a JSON body longer than 64 KiB is cut off, fails to parse and triggers no
         * action.
         */
        private const val MAX_PEEK_BYTES = 64 * 1024L
        private val gson = Gson()
        private val TOKEN_EXPIRED_CODES = setOf(
            70001,
            70002,
            70004,
            70005,
            70006
        )
    }

    /**
     * Returns null for blank text, for anything not starting with an object brace (arrays or HTML
     * error pages, for example) and for malformed JSON, so the caller treats all of these as
     * carrying no status code.
     */
    private fun parseResponseBody(responseBodyString: String?): NetResponse? {
        if (responseBodyString.isNullOrBlank()) return null
        val jsonStr = responseBodyString.trim()
        if (!jsonStr.startsWith("{")) return null
        return try {
            gson.fromJson(jsonStr, NetResponse::class.java)
        } catch (_: Exception) {
            null
        }
    }

    private fun redirectToBlack() {
        val ctx = AGBase.mContext.applicationContext
        val intent = Intent(ctx, AGLoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        ctx.startActivity(intent)

    }

    private fun redirectToLogin() {
        val ctx = AGBase.mContext.applicationContext
        val intent = Intent(ctx, AGLoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        ctx.startActivity(intent)

    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val body = response.body ?: return response

        val mediaType = body.contentType()
        val type = mediaType?.type?.lowercase(Locale.ROOT).orEmpty()
        val subtype = mediaType?.subtype?.lowercase(Locale.ROOT).orEmpty()

        // A request to a path such as /chat/stream counts as streaming even when its Content-Type
        // is JSON.
        val isStream = subtype.contains("event-stream")
                || request.header("Accept")?.contains("text/event-stream", ignoreCase = true) == true
                || request.url.encodedPath.endsWith("/stream")
        val binary = setOf("image", "audio", "video").contains(type)
                || subtype.contains("octet-stream")
                || subtype.contains("zip")
                || subtype.contains("pdf")
        // Streaming and binary bodies are not inspected
        if (isStream || binary) return response

        val copyBody = try {
            // peekBody copies the bytes and leaves the real body unconsumed for the caller; if the
            // read fails, the checks are simply skipped.
            response.peekBody(MAX_PEEK_BYTES).string()
        } catch (_: Exception) {
            null
        }
        val netResponse = parseResponseBody(copyBody)
        if (netResponse != null && netResponse.code in TOKEN_EXPIRED_CODES) {
            LL.i("Token expired (${netResponse.code}), signing out: $copyBody")
            AGV2UserUtils.signOut()
        }
        // Safe calls are needed here because netResponse is null whenever the body could not be
        // read or parsed.
        if (netResponse?.code == 70003) {
            Toaster.l(R.string.account_delete)
        }
        if (netResponse?.code == 70007) {
            JustOneNet.initPackageMapping()
        }
        return response
    }
}
