/*
 * Supplies Dagger with base URLs and Retrofit instances, and offers inline helpers that build
 * typed Retrofit service proxies. Every Retrofit builder first looks in retrofitCache under a
 * prefix-plus-URL key, then builds with one of three lazily created OkHttp clients and the shared
 * Gson converter, and stores the result with putIfAbsent. The service helpers repeat this in
 * serviceCache, keyed by prefix, URL and interface class name, on top of the matching Retrofit.
 * Dagger injection and direct helper calls share both caches, so they return the same instances.
 */
package com.norbelia.total.net.module

import com.norbelia.total.net.AGOkHttpUtils
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.SafeGson
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AGNetModule {
    const val TAG = "AppModule"

    /**
     * Created once on first use and shared by every Retrofit built here, so all of them parse JSON
     * with SafeGson.gson.
     */
    private val gsonConverterFactory: GsonConverterFactory by lazy {
        GsonConverterFactory.create(SafeGson.gson)
    }

    /**
     * Each client is built only when the first Retrofit that needs it is built: aiClient only for
     * the "ai:" Retrofit, realNameClient only for the "realname:" one, and client for all the
     * others.
     */
    val aiClient: OkHttpClient by lazy {
        AGOkHttpUtils.aiOkHttpClient
    }
    val realNameClient: OkHttpClient by lazy {
        AGOkHttpUtils.realNameOkHttpClient
    }
    val client: OkHttpClient by lazy {
        AGOkHttpUtils.okHttpClient
    }

    // 线程安全的缓存
    @PublishedApi
    internal val retrofitCache = ConcurrentHashMap<String, Retrofit>()

    @PublishedApi
    internal val serviceCache = ConcurrentHashMap<String, Any>()

    @Provides
    @Singleton
    @Named("baseUrlPhp")
    fun provideBaseUrlPhp(): String = ServerUrlConfig.ANGUO_PHP_BASE_URL

    @Provides
    @Singleton
    @Named("baseUrlGo")
    fun provideBaseUrlGo(): String = ServerUrlConfig.ANGUO_GO_BASE_URL

    @Provides
    @Singleton
    @Named("baseUrl")
    fun provideBaseUrl(): String = ServerUrlConfig.ANGUO_GO_BASE_URL

    @Provides
    @Singleton
    @Named("baseUrlApi")
    fun provideBaseUrlApi(): String = ServerUrlConfig.ANGUO_PHP_BASE_URL

    @Provides
    @Singleton
    @Named("php_api")
    fun providePhpRetrofit(
        @Named("baseUrlPhp") baseUrl: String,
    ): Retrofit {
        // For a PHP base URL u, the key is "php:" + u, so each distinct URL gets its own Retrofit.
        val cacheKey = "php:$baseUrl"
        retrofitCache[cacheKey]?.let { return it }

        LL.d(TAG, "创建PHP存量Retrofit实例，基础URL: $baseUrl")

        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .build()

        // If another thread stored a Retrofit first, putIfAbsent returns that one and this build
        // is dropped, so every caller ends up with one instance per key.
        return retrofitCache.putIfAbsent(cacheKey, retrofit) ?: retrofit
    }

    /**
     * Delegates to createRetrofit, so "go_api" and "api" resolve to the same cached "default:"
     * Retrofit.
     */
    @Provides
    @Singleton
    @Named("go_api")
    fun provideGoRetrofit(
        @Named("baseUrlGo") baseUrl: String,
    ): Retrofit = createRetrofit(baseUrl)

    @Provides
    @Singleton
    @Named("api")
    fun provideDefaultRetrofit(
        @Named("baseUrlGo") baseUrl: String,
    ): Retrofit = createRetrofit(baseUrl)

    /**
     * Besides being called by the two providers above, this is itself provided as the unqualified
     * Retrofit binding.
     */
    @Provides
    @Singleton
    fun createRetrofit(@Named("baseUrlGo") baseUrl: String): Retrofit {
        // 默认业务：Go中台接口
        val cacheKey = "default:$baseUrl"
        retrofitCache[cacheKey]?.let { return it }

        LL.d(TAG, "构建默认Retrofit(Go中台)，基础URL: $baseUrl")
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .build()

        return retrofitCache.putIfAbsent(cacheKey, retrofit) ?: retrofit
    }

    @Provides
    @Singleton
    @Named("ai_api")
    fun createAiRetrofit(@Named("baseUrlGo") baseUrl: String): Retrofit {
        // The "ai:" prefix keeps this entry apart from the "default:" one for the same URL,
        // because the two use different OkHttp clients.
        val cacheKey = "ai:$baseUrl"
        retrofitCache[cacheKey]?.let { return it }

        LL.d(TAG, "构建AI专门的Retrofit(300s超时)，基础URL: $baseUrl")

        // 逻辑：AI长连接依赖专属客户端
        val retrofit = Retrofit.Builder()
            .client(aiClient)
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .build()

        return retrofitCache.putIfAbsent(cacheKey, retrofit) ?: retrofit
    }

    @Provides
    @Singleton
    @Named("realname_api")
    fun createRealNameRetrofit(@Named("baseUrlGo") baseUrl: String): Retrofit {
        // Built the same way as the AI Retrofit, but with realNameClient under its own "realname:"
        // key.
        val cacheKey = "realname:$baseUrl"
        retrofitCache[cacheKey]?.let { return it }

        LL.d(TAG, "构建实名认证零日志安全Retrofit，基础URL: $baseUrl")

        // 逻辑：实名认证依赖零日志专属客户端
        val retrofit = Retrofit.Builder()
            .client(realNameClient)
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .build()

        return retrofitCache.putIfAbsent(cacheKey, retrofit) ?: retrofit
    }

    // 便捷方法：类型安全的服务获取
    inline fun <reified T : Any> provideApiApiService(
        @Named("baseUrlPhp") baseUrl: String = ServerUrlConfig.ANGUO_PHP_BASE_URL
    ): T = providePhpApiService(baseUrl)

    inline fun <reified T : Any> provideGoApiService(
        @Named("baseUrlGo") baseUrl: String = ServerUrlConfig.ANGUO_GO_BASE_URL
    ): T {
        // The key includes the interface's class name, so two interfaces on one URL get separate
        // proxies. Because the key also includes the "go:" prefix, this proxy is separate from the
        // "default:" one even though both sit on the same Retrofit.
        val serviceKey = "go:$baseUrl:${T::class.java.name}"
        // This unchecked cast holds because only a T built for this exact key is ever stored under
        // it.
        serviceCache[serviceKey]?.let { return it as T }
        
        val retrofit = provideGoRetrofit(baseUrl)
        val service: T = retrofit.create(T::class.java)
        // If two threads race here, the first stored proxy wins and the losing thread returns it.
        return (serviceCache.putIfAbsent(serviceKey, service) ?: service) as T
    }

    inline fun <reified T : Any> provideAiApiService(
        @Named("baseUrlGo") baseUrl: String = ServerUrlConfig.ANGUO_GO_BASE_URL
    ): T {
        val serviceKey = "ai:$baseUrl:${T::class.java.name}"
        serviceCache[serviceKey]?.let { return it as T }
        
        // Uses the AI Retrofit, so calls made through this proxy run on aiClient.
        val retrofit = createAiRetrofit(baseUrl)
        val service: T = retrofit.create(T::class.java)
        return (serviceCache.putIfAbsent(serviceKey, service) ?: service) as T
    }

    inline fun <reified T : Any> provideRealNameApiService(
        @Named("baseUrlGo") baseUrl: String = ServerUrlConfig.ANGUO_GO_BASE_URL
    ): T {
        val serviceKey = "realname:$baseUrl:${T::class.java.name}"
        serviceCache[serviceKey]?.let { return it as T }
        
        // Uses the real-name Retrofit, so calls made through this proxy run on realNameClient.
        val retrofit = createRealNameRetrofit(baseUrl)
        val service: T = retrofit.create(T::class.java)
        return (serviceCache.putIfAbsent(serviceKey, service) ?: service) as T
    }

    inline fun <reified T : Any> providePhpApiService(
        @Named("baseUrlPhp") baseUrl: String = ServerUrlConfig.ANGUO_PHP_BASE_URL
    ): T {
        val serviceKey = "php:$baseUrl:${T::class.java.name}"
        serviceCache[serviceKey]?.let { return it as T }
        
        // Reuses the "php:" Retrofit that Dagger injects as "php_api".
        val retrofit = providePhpRetrofit(baseUrl)
        val service: T = retrofit.create(T::class.java)
        return (serviceCache.putIfAbsent(serviceKey, service) ?: service) as T
    }

    inline fun <reified T : Any> provideDefaultApiService(
        @Named("baseUrlGo") baseUrl: String = ServerUrlConfig.ANGUO_GO_BASE_URL
    ): T {
        val serviceKey = "default:$baseUrl:${T::class.java.name}"
        serviceCache[serviceKey]?.let { return it as T }
        
        // Ends in createRetrofit, so it shares one Retrofit with provideGoApiService for the same
        // URL.
        val retrofit = provideDefaultRetrofit(baseUrl)
        val service: T = retrofit.create(T::class.java)
        return (serviceCache.putIfAbsent(serviceKey, service) ?: service) as T
    }
}
