/*
 * Keeps contact details both per app key and in one global MMKV entry, and fetches fresh values
 * from AGContactApi. The network call never writes the cache, so callers must store results
 * themselves with saveContactToCache. Values pass through normalized() both when written and when
 * read back.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.QQWechat
import com.norbelia.total.interfacee.net.AGContactApi
import com.norbelia.total.utils.MMKVUtils

import javax.inject.Inject

/**
 * 联系方式仓库：基于 MMKV 分包缓存 + 远程拉取。
 *
 * 缓存策略：
 * - 分包隔离：不同应用使用独立的缓存键，并同时写入全局缓存
 */
class AGContactRepository @Inject constructor(
    private val myAPi: AGContactApi
) {
    /**
     * 从 MMKV 读取缓存的联系方式（不触发网络请求）。
     *
     * @param appKey 应用标识 key，用于分包隔离缓存
     * @return 缓存的联系方式，无缓存则返回 null
     */
    fun getCachedContact(appKey: String = ""): QQWechat? {
        return if (appKey.isNotEmpty()) {
            // Falls back to the global entry when this app has none; for appKey "x" it tries
            // "ag_contact_qq_wechat_cache_x", then "ag_contact_qq_wechat_cache".
            MMKVUtils.get("${KEY_CONTACT_CACHE_PREFIX}$appKey", QQWechat::class.java)
                ?: MMKVUtils.get(KEY_CONTACT_CACHE_GLOBAL, QQWechat::class.java)
        } else {
            MMKVUtils.get(KEY_CONTACT_CACHE_GLOBAL, QQWechat::class.java)
        }?.normalized()
    }

    /**
     * 从远程拉取联系方式。
     *
     * @param appKey 应用标识 key（未参与请求）
     */
    suspend fun getQQAndWechat(
        appKey: String = ""
    ): NetDataResponse<QQWechat> {
        return myAPi.getQQAndWechat()
    }

    /**
     * 将联系方式持久化到 MMKV（分包隔离）。
     *
     * @param appKey 应用标识 key，用于分包隔离缓存
     * @param data 需要持久化的联系方式
     */
    fun saveContactToCache(appKey: String = "", data: QQWechat) {
        val normalizedData = data.normalized()
        if (appKey.isNotEmpty()) {
            MMKVUtils.put("${KEY_CONTACT_CACHE_PREFIX}$appKey", normalizedData)
        }
        // The global entry is always overwritten, so apps without their own entry read whatever
        // app saved last.
        MMKVUtils.put(KEY_CONTACT_CACHE_GLOBAL, normalizedData)
    }

    companion object {
        private const val KEY_CONTACT_CACHE_PREFIX = "ag_contact_qq_wechat_cache_"
        private const val KEY_CONTACT_CACHE_GLOBAL = "ag_contact_qq_wechat_cache"
    }
}
