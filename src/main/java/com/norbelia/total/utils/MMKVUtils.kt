/*
 * Keeps values in the default MMKV store: strings and primitives as they are, other objects as
 * Gson JSON; get reads a key back as the class asked for, or null when it is absent or unreadable.
 */
package com.norbelia.total.utils

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

object MMKVUtils {
    private val gson = Gson()

    fun put(key: String, value: Any?) {
        val kv = MMKV.defaultMMKV()
        when (value) {
            null -> kv.removeValueForKey(key)
            is String -> kv.encode(key, value)
            is Int -> kv.encode(key, value)
            is Long -> kv.encode(key, value)
            is Boolean -> kv.encode(key, value)
            is Float -> kv.encode(key, value)
            is Double -> kv.encode(key, value)
            else -> kv.encode(key, gson.toJson(value))
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, clazz: Class<T>): T? {
        val kv = MMKV.defaultMMKV()
        if (!kv.containsKey(key)) return null
        return runCatching {
            when (clazz) {
                String::class.java -> kv.decodeString(key) as T?
                java.lang.Integer::class.java, Int::class.java -> kv.decodeInt(key) as T
                java.lang.Long::class.java, Long::class.java -> kv.decodeLong(key) as T
                java.lang.Boolean::class.java, Boolean::class.java -> kv.decodeBool(key) as T
                java.lang.Float::class.java, Float::class.java -> kv.decodeFloat(key) as T
                java.lang.Double::class.java, Double::class.java -> kv.decodeDouble(key) as T
                else -> kv.decodeString(key)?.let { gson.fromJson(it, clazz) }
            }
        }.getOrNull()
    }
}
