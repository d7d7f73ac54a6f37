/*
 * Stand-in for the backend's HTTP layer (network stand-in, no production code): matches a request's
 * method and path against the registered routes, hands the handler one Call that reads path, query,
 * form and JSON-body values alike, and writes the handler's Reply. Repeated slashes in a path are
 * folded, so a base URL with or without a trailing slash reaches the same route. Answers go out in
 * the backend's envelope: {"code":20000,"message":...,"data":...}; code 20000 is success.
 */
package com.norbelia.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/** Gson for every answer: nulls are written, so a bean's nullable field reads null, not its default. */
val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

class Reply(val status: Int, val contentType: String, val bytes: ByteArray) {
    companion object {
        fun json(value: Any?, status: Int = 200) =
            Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

        /** A success envelope; data is left out when the endpoint's bean is a plain NetResponse. */
        fun ok(data: Any? = Unit, message: String = "success"): Reply {
            val body = linkedMapOf<String, Any?>("code" to SUCCESS, "message" to message)
            if (data != Unit) body["data"] = data
            return json(body)
        }

        /** A failed envelope: HTTP 200 with the backend's business code, as the app's callers read it. */
        fun fail(code: Int, message: String) = json(linkedMapOf("code" to code, "message" to message, "data" to null))

        const val SUCCESS = 20000
        const val BAD_REQUEST = 40000
        const val TOKEN_INVALID = 70001
    }
}

class Call(
    val exchange: HttpExchange,
    val method: String,
    val path: String,
    val pathParams: Map<String, String>,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val body: JsonElement?,
) {
    /** The value of one parameter, from the path, the query, a form field or a JSON-body key, in that order. */
    fun param(name: String): String? =
        pathParams[name] ?: query[name] ?: form[name] ?: (body as? JsonObject)?.get(name)
            ?.takeIf { it.isJsonPrimitive }?.asString

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The bearer token, as a header (Authorization with or without "Bearer ", token) or a query value. */
    val token: String?
        get() = (header("Authorization")?.removePrefix("Bearer ")?.trim() ?: header("token") ?: query["token"])
            ?.takeIf { it.isNotBlank() }
}

class Router {
    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Reply)

    private val routes = mutableListOf<Route>()

    fun get(path: String, handler: (Call) -> Reply) = add("GET", path, handler)
    fun post(path: String, handler: (Call) -> Reply) = add("POST", path, handler)
    fun put(path: String, handler: (Call) -> Reply) = add("PUT", path, handler)
    fun delete(path: String, handler: (Call) -> Reply) = add("DELETE", path, handler)

    private fun add(method: String, path: String, handler: (Call) -> Reply) {
        routes += Route(method, split(path), handler)
    }

    private fun split(path: String) = path.split('/').filter { it.isNotEmpty() }

    fun handle(exchange: HttpExchange, lock: Any) {
        val reply = try {
            // A path that starts with "//" parses as an authority: its first segment is put back.
            val uri = exchange.requestURI
            val rawPath = if (uri.scheme == null && uri.rawAuthority != null) "/" + uri.rawAuthority + uri.rawPath.orEmpty() else uri.rawPath
            val segments = split(rawPath).map { decode(it) }
            val method = exchange.requestMethod.uppercase()
            var pathParams: Map<String, String>? = null
            val route = routes.firstOrNull { r -> r.method == method && match(r.segments, segments)?.also { pathParams = it } != null }
            if (route == null) {
                Reply(404, "application/json; charset=utf-8",
                    gson.toJson(mapOf("code" to 404, "message" to "no route for $method /${segments.joinToString("/")}")).toByteArray())
            } else {
                val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
                val form = if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(raw) else emptyMap()
                val body = if (type.contains("json") && raw.isNotBlank()) JsonParser.parseString(raw) else null
                val call = Call(exchange, method, "/" + segments.joinToString("/"), pathParams!!,
                    parseQuery(exchange.requestURI.rawQuery), form, body)
                synchronized(lock) { route.handler(call) }
            }
        } catch (e: Exception) {
            Reply(500, "application/json; charset=utf-8",
                gson.toJson(mapOf("code" to 500, "message" to e.toString())).toByteArray())
        }
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        exchange.responseBody.use { it.write(reply.bytes) }
    }

    /** Path parameters by name when the pattern fits, e.g. {platform} in /api/v2/packageMappings/platform/{platform}. */
    private fun match(pattern: List<String>, path: List<String>): Map<String, String>? {
        if (pattern.size != path.size) return null
        val params = mutableMapOf<String, String>()
        for ((p, s) in pattern.zip(path)) {
            if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = s
            else if (p != s) return null
        }
        return params
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) URLDecoder.decode(it, Charsets.UTF_8) to ""
            else URLDecoder.decode(it.substring(0, i), Charsets.UTF_8) to URLDecoder.decode(it.substring(i + 1), Charsets.UTF_8)
        }
}
