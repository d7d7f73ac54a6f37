package com.norbelia.earthquake.predict

import android.content.Context
import com.tencent.mmkv.MMKV
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.ConcurrentHashMap

/**
 * MMKV keeps its values through a native library built for Android devices only; under Robolectric
 * this shadow takes the place of its native calls and keeps the default instance's values in memory,
 * for one files directory at a time: each test's app has its own, so each starts empty. It is applied
 * to every test (robolectric.properties), since the app's Application initializes MMKV at start.
 */
@Implements(MMKV::class)
class ShadowMMKV {
    companion object {
        /** Read and written from the app's worker threads too (the feed sync's fetches). */
        private val values = ConcurrentHashMap<String, Any>()
        private var root: String? = null

        @JvmStatic
        @Implementation
        fun initialize(context: Context): String {
            val dir = context.filesDir.absolutePath + "/mmkv"
            if (dir != root) values.clear()
            return dir.also { root = it }
        }

        @JvmStatic
        @Implementation
        fun defaultMMKV(): MMKV = Shadow.newInstanceOf(MMKV::class.java)
    }

    private fun put(key: String, value: Any?): Boolean = true.also { if (value == null) values.remove(key) else values[key] = value }

    private inline fun <reified T> get(key: String, defaultValue: T): T = values[key] as? T ?: defaultValue

    @Implementation
    protected fun encodeBool(handle: Long, key: String, value: Boolean) = put(key, value)

    @Implementation
    protected fun decodeBool(handle: Long, key: String, defaultValue: Boolean) = get(key, defaultValue)

    @Implementation
    protected fun encodeInt(handle: Long, key: String, value: Int) = put(key, value)

    @Implementation
    protected fun decodeInt(handle: Long, key: String, defaultValue: Int) = get(key, defaultValue)

    @Implementation
    protected fun encodeLong(handle: Long, key: String, value: Long) = put(key, value)

    @Implementation
    protected fun decodeLong(handle: Long, key: String, defaultValue: Long) = get(key, defaultValue)

    @Implementation
    protected fun encodeString(handle: Long, key: String, value: String?) = put(key, value)

    @Implementation
    protected fun decodeString(handle: Long, key: String, defaultValue: String?): String? =
        values[key] as? String ?: defaultValue

    @Implementation
    protected fun containsKey(handle: Long, key: String) = values.containsKey(key)

    @Implementation
    protected fun removeValueForKey(handle: Long, key: String) {
        values.remove(key)
    }
}
