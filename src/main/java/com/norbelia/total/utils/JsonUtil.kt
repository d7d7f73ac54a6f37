/*
 * Writes a map of request parameters as a JSON object with the framework's Gson.
 */
package com.norbelia.total.utils

object JsonUtil {
    fun toJson(map: Map<String, Any>): String = JsonUtils.jsonInit.toJson(map)
}
