/*
 * Hands out cached Retrofit service proxies for the app's network interfaces, so each interface is
 * built once per backend flavour and then reused. Every getter follows the same path: it picks a
 * base URL from ServerUrlConfig, builds a string key from a flavour prefix, that URL and the
 * interface's class name, and looks the key up in AGNetModule.serviceCache. Only on a miss does it
 * ask the matching AGNetModule factory for a Retrofit and create the proxy. All getters share that
 * one cache, so two getters that build the same key return the same object. No call order is
 * required: the first call for a key creates the entry and later calls reuse it.
 */
package com.norbelia.total.net.api

import com.norbelia.total.interfacee.net.AGAiApi
import com.norbelia.total.interfacee.net.AGApi
import com.norbelia.total.interfacee.net.AGBannerApi
import com.norbelia.total.interfacee.net.AGExpressApi
import com.norbelia.total.interfacee.net.AGFeedBackApi
import com.norbelia.total.interfacee.net.AGGoodsApi
import com.norbelia.total.interfacee.net.AGIntegralApi
import com.norbelia.total.interfacee.net.AGInviteApi
import com.norbelia.total.interfacee.net.AGJutuikeApi
import com.norbelia.total.interfacee.net.AGLogApi
import com.norbelia.total.interfacee.net.AGRealNameApi
import com.norbelia.total.interfacee.net.AGTTSApi
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.interfacee.net.AGVipApi
import com.norbelia.total.interfacee.net.AGWeatherApi
import com.norbelia.total.net.module.AGNetModule
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig

object BaseApi {

    /**
     * 获取Go API的便捷方法
     * 使用Go后端服务
     */
    inline fun <reified T : Any> getGoApi(): T {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // The key format is prefix:baseUrl:interface name. For T = AGTTSApi this gives "go:" + Go
        // base URL + ":com.norbelia.total.interfacee.net.AGTTSApi", which is the same key
        // getTTSApi builds, so both return one shared instance. Because the URL is part of the
        // key, a different base URL value yields a separate entry rather than reusing a proxy
        // bound to another host.
        val key = "go:$baseUrl:${T::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        // A cache hit skips Retrofit building entirely; only a null lookup leads to creating a new
        // proxy.
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideGoRetrofit(baseUrl).create(T::class.java)
            // Two callers can both miss and both create a proxy. If another caller stored a value
            // first, putIfAbsent returns that value and this caller adopts it, dropping its own.
            // Otherwise putIfAbsent returns null and the freshly created proxy is used.
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        // The cast is unchecked for a type parameter. It holds because the key embeds T's class
        // name, and the stored value was created from that same class.
        return service as T
    }

    /**
     * 获取PHP API的便捷方法
     * 使用PHP后端服务
     */
    inline fun <reified T : Any> getLegacyApi(): T {
        val baseUrl = ServerUrlConfig.ANGUO_PHP_BASE_URL
        // Builds the same "php:" key and uses the same factory as getPhpApi, so for a given T both
        // methods return the same cached proxy.
        val key = "php:$baseUrl:${T::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.providePhpRetrofit(baseUrl).create(T::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as T
    }

    /**
     * 获取默认API的便捷方法
     * 默认使用Go后端
     */
    inline fun <reified T : Any> getDefaultApi(): T {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // The "default:" prefix keeps these entries apart from getGoApi entries even though both
        // use the Go base URL, since each prefix is tied to a different AGNetModule factory.
        // getDefaultApi<AGVipApi>() builds the same key as getVipApi and shares its instance.
        val key = "default:$baseUrl:${T::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(T::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as T
    }

    /**
     * 获取PHP API的便捷方法
     * 使用PHP后端服务
     */
    inline fun <reified T : Any> getPhpApi(): T {
        val baseUrl = ServerUrlConfig.ANGUO_PHP_BASE_URL
        // Identical in key and factory to getLegacyApi; whichever of the two is called first for a
        // type creates the entry the other then reads.
        val key = "php:$baseUrl:${T::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.providePhpRetrofit(baseUrl).create(T::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as T
    }

    /**
     * Returns the AGNetModule object itself rather than a service proxy, so callers reach its
     * factories and the shared cache directly.
     */
    val goApiInstance: AGNetModule
        get() {
            return AGNetModule
        }

    fun getVipApi(): AGVipApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // Uses the getDefaultApi key scheme with the interface fixed, for example "default:" + Go
        // base URL + ":com.norbelia.total.interfacee.net.AGVipApi".
        val key = "default:$baseUrl:${AGVipApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGVipApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGVipApi
    }

    fun getFeedBackApi(): AGFeedBackApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGFeedBackApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGFeedBackApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGFeedBackApi
    }

    /**
     * 获取通用API
     */
    fun getAGAPi(): AGApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // A default-flavour entry, so getDefaultApi<AGApi>() returns this same object.
        val key = "default:$baseUrl:${AGApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGApi
    }

    /**
     * 获取用户API
     */
    fun getUserApi(): AGUserApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGUserApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGUserApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGUserApi
    }

    /**
     * 获取V2用户API
     */
    fun getV2UserAPi(): AGUserApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // Builds exactly the key getUserApi builds, so both methods return the same AGUserApi
        // object.
        val key = "default:$baseUrl:${AGUserApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGUserApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGUserApi
    }

    /**
     * 获取积分API
     */
    fun getAGIntegralApi(): AGIntegralApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // Shares its key with getIntegralApi below, so both return one AGIntegralApi instance.
        val key = "default:$baseUrl:${AGIntegralApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGIntegralApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGIntegralApi
    }

    /**
     * 获取Banner API
     */
    fun getBannerApi(): AGBannerApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGBannerApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGBannerApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGBannerApi
    }

    /**
     * 获取快递API
     */
    fun getExpressApi(): AGExpressApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGExpressApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGExpressApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGExpressApi
    }

    /**
     * 获取日志API
     */
    fun getLogApi(): AGLogApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGLogApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGLogApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGLogApi
    }

    fun getGoodsApi(): AGGoodsApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGGoodsApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGGoodsApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGGoodsApi
    }

    /**
     * AGIntegralApi
     */
    fun getIntegralApi(): AGIntegralApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // Same key as getAGIntegralApi.
        val key = "default:$baseUrl:${AGIntegralApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGIntegralApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGIntegralApi
    }


    /**
     * Get Invite API
     */
    fun getInviteApi(): AGInviteApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGInviteApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGInviteApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGInviteApi
    }

    /**
     * GetWeatherApi
     */
    fun getWeather(): AGWeatherApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        val key = "default:$baseUrl:${AGWeatherApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGWeatherApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGWeatherApi
    }


    /**
     * 获取AI API
     */
    fun getAiApi(): AGAiApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // The "ai:" prefix keeps this proxy, built by createAiRetrofit, apart from any
        // default-flavour AGAiApi. As a result, getDefaultApi<AGAiApi>() would return a different
        // object configured by a different factory.
        val key = "ai:$baseUrl:${AGAiApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.createAiRetrofit(baseUrl).create(AGAiApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGAiApi
    }

    /**
     * 获取实名认证API
     */
    fun getRealNameApi(): AGRealNameApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // Likewise, the "realname:" prefix isolates the proxy built by createRealNameRetrofit from
        // a default-flavour AGRealNameApi.
        val key = "realname:$baseUrl:${AGRealNameApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.createRealNameRetrofit(baseUrl).create(AGRealNameApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGRealNameApi
    }

    /**
     * 获取Jutuike API
     */
    fun getJutuikeApi(): AGJutuikeApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // A default-flavour entry, shared with getDefaultApi<AGJutuikeApi>().
        val key = "default:$baseUrl:${AGJutuikeApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideDefaultRetrofit(baseUrl).create(AGJutuikeApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGJutuikeApi
    }

    /**
     * 获取文本转语音API
     */
    fun getTTSApi(): AGTTSApi {
        val baseUrl = ServerUrlConfig.ANGUO_GO_BASE_URL
        // Unlike most fixed getters, this uses the "go:" prefix and provideGoRetrofit. It
        // therefore shares its entry with getGoApi<AGTTSApi>() rather than with
        // getDefaultApi<AGTTSApi>().
        val key = "go:$baseUrl:${AGTTSApi::class.java.name}"
        val serviceCache = AGNetModule.serviceCache
        var service = serviceCache[key]
        if (service == null) {
            val created = AGNetModule.provideGoRetrofit(baseUrl).create(AGTTSApi::class.java)
            service = serviceCache.putIfAbsent(key, created) ?: created
        }
        return service as AGTTSApi
    }

    /**
     * Property forms of the getters above, for the callers that read them as properties.
     */
    val AGAPi: AGApi @JvmName("AGAPiProperty") get() = getAGAPi()
    val aGIntegralApi: AGIntegralApi @JvmName("aGIntegralApiProperty") get() = getAGIntegralApi()
    val jutuikeApi: AGJutuikeApi @JvmName("jutuikeApiProperty") get() = getJutuikeApi()
    val logApi: AGLogApi @JvmName("logApiProperty") get() = getLogApi()
    val realNameApi: AGRealNameApi @JvmName("realNameApiProperty") get() = getRealNameApi()
    val tTSApi: AGTTSApi @JvmName("tTSApiProperty") get() = getTTSApi()
    val v2UserAPi: AGUserApi @JvmName("v2UserAPiProperty") get() = getV2UserAPi()
    val vipApi: AGVipApi @JvmName("vipApiProperty") get() = getVipApi()
    val weather: AGWeatherApi @JvmName("weatherProperty") get() = getWeather()
}
