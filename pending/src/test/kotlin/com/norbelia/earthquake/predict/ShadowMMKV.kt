package com.norbelia.earthquake.predict

import android.content.Context
import com.tencent.mmkv.MMKV
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * MMKV keeps its values through a native library built for Android devices only; under Robolectric
 * this shadow keeps the default instance's values in memory. initialize starts empty.
 */
@Implements(MMKV::class)
class ShadowMMKV {
    companion object {
        private val values = HashMap<String, Any?>()

        @JvmStatic
        @Implementation
        fun initialize(context: Context): String {
            values.clear()
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        @Implementation
        fun defaultMMKV(): MMKV = Shadow.newInstanceOf(MMKV::class.java)
    }

    @Implementation
    fun encode(key: String, value: String?): Boolean = true.also { values[key] = value }

    @Implementation
    fun encode(key: String, value: Boolean): Boolean = true.also { values[key] = value }

    @Implementation
    fun containsKey(key: String): Boolean = key in values

    @Implementation
    fun decodeString(key: String): String? = values[key] as? String

    @Implementation
    fun decodeString(key: String, defaultValue: String?): String? = values[key] as? String ?: defaultValue

    @Implementation
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = values[key] as? Boolean ?: defaultValue
}
