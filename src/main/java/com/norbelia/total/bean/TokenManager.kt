/*
 * Keeps the session token of the signed-in user in MMKV, so it outlives the process; an empty
 * token means signed out.
 */
package com.norbelia.total.bean

import com.tencent.mmkv.MMKV

object TokenManager {
    private const val KEY_TOKEN = "ag_v2_token"

    val token: String
        @JvmName("token") get() = getToken()

    fun getToken(): String = MMKV.defaultMMKV().decodeString(KEY_TOKEN, "").orEmpty()

    fun setToken(token: String?) {
        MMKV.defaultMMKV().encode(KEY_TOKEN, token.orEmpty())
    }

    fun clearToken() {
        MMKV.defaultMMKV().removeValueForKey(KEY_TOKEN)
    }
}
