/*
 * Builds and caches three OkHttp clients for general, long-running AI and real-name requests, all
 * sharing one dispatcher and one connection pool. Each client is built lazily on first access;
 * before building, syncDomains pushes the configured base URLs into retrofit-url-manager, so the
 * host can be rewritten per request. The general and AI clients add debug interceptors when the
 * host is debuggable, and each one is wrapped so that real-name paths skip it. The real-name
 * client never gets debug interceptors and does not retry failed connections.
 */
package com.norbelia.total.net

import android.content.pm.ApplicationInfo
import com.norbelia.total.AGBase
import com.norbelia.total.config.AnGuoConfig
import com.norbelia.total.net.di.AGApiHeadInterceptor
import com.norbelia.total.net.di.TokenInterceptor
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import github.leavesczy.monitor.MonitorInterceptor
import java.util.concurrent.TimeUnit
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object AGOkHttpUtils {

    /**
     * This is shared by all three clients, so the limits are combined: at most 64 requests in
     * flight overall and 16 per host, no matter which client sends them.
     */
    private val sharedDispatcher: Dispatcher by lazy {
        Dispatcher().apply {
            maxRequests = 64
            maxRequestsPerHost = 16
        }
    }
    /**
     * The pool keeps up to 10 idle connections, each alive for 5 minutes, and it is reused across
     * all clients.
     */
    private val sharedConnectionPool: ConnectionPool by lazy { ConnectionPool(10, 5, TimeUnit.MINUTES) }

    private val defaultClient: OkHttpClient by lazy { buildDefaultClient() }
    private val aiClient: OkHttpClient by lazy { buildAiClient() }
    private val realNameClient: OkHttpClient by lazy { buildRealNameClient() }

    val okHttpClient: OkHttpClient
        get() = defaultClient

    val aiOkHttpClient: OkHttpClient
        get() = aiClient

    val realNameOkHttpClient: OkHttpClient
        get() = realNameClient

    /**
     * 把配置与环境域名同步到 retrofit-url-manager
     */
    fun syncDomains() {
        // The Go base URL is both the global domain and the api_domain_go entry; the PHP and API
        // hosts are registered under their own keys.
        val instance = RetrofitUrlManager.getInstance()
        instance.setGlobalDomain(ServerUrlConfig.ANGUO_GO_BASE_URL)
        instance.putDomain("api_domain_go", ServerUrlConfig.ANGUO_GO_BASE_URL)
        instance.putDomain("api_domain_php", ServerUrlConfig.ANGUO_PHP_BASE_URL)
        instance.putDomain("api_domain_api", ServerUrlConfig.ANGUO_API_BASE_URL)
    }

    /**
     * Any exception while reading the flags is swallowed, and AnGuoConfig.isDebug() then decides
     * the result.
     */
    private fun isHostDebuggable(): Boolean {
        try {
            val appInfo = AGBase.mContext.applicationInfo
            if ((appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) return true
        } catch (e: Throwable) {
        }
        return AnGuoConfig.isDebug()
    }

    /**
     * 调试环境下添加抓包拦截器；OkHttpProfiler 通过反射加载，加载失败时忽略
     */
    private fun attachDebugInterceptorsSafely(builder: OkHttpClient.Builder) {
        if (!isHostDebuggable()) return

        // Debug interceptors are added after the header and token interceptors, so they see
        // requests that already carry those changes.
        builder.addInterceptor(wrapWithPiiBypass(MonitorInterceptor()))

        // If the profiler class is absent, cannot be built or is not an Interceptor, runCatching
        // drops the error and the profiler is simply not added.
        runCatching {
            Class.forName("io.nerdythings.okhttp.profiler.OkHttpProfilerInterceptor")
                .getDeclaredConstructor().newInstance()
                .let { it as? Interceptor }
                ?.also { builder.addInterceptor(wrapWithPiiBypass(it)) }
        }


    }

    /**
     * 实名认证相关路径，这些请求不经过调试拦截器
     */
    private fun isSensitivePiiPath(path: String): Boolean {
        // Matching ignores case. For example, "/api/v2/RealName/verify" lowercases to contain
        // "/realname/" and is bypassed; "/api/realNameIdCard" matches the second check. A path
        // that ends in "/realname" with no trailing slash matches neither.
        val lower = path.lowercase()
        return "/realname/" in lower || lower.contains("/realnameidcard")
    }

    /**
     * 包装拦截器：敏感路径直接放行，其余请求交给被包装的拦截器
     */
    private fun wrapWithPiiBypass(delegate: Interceptor): Interceptor =
        Interceptor { chain ->
            if (isSensitivePiiPath(chain.request().url.encodedPath)) chain.proceed(chain.request())
            else delegate.intercept(chain)
        }

    private fun buildDefaultClient(): OkHttpClient {
        syncDomains()
        // with() attaches retrofit-url-manager's own handling to the builder before the header and
        // token interceptors are added.
        val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            .addInterceptor(AGApiHeadInterceptor())
            .addInterceptor(TokenInterceptor())

        attachDebugInterceptorsSafely(builder)

        // General requests get a 15-second connect timeout and 30-second read and write timeouts,
        // and connection failures are retried.
        builder.connectionPool(sharedConnectionPool)
            .dispatcher(sharedDispatcher)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        return builder.build()
    }

    private fun buildAiClient(): OkHttpClient {
        syncDomains()
        val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            .addInterceptor(AGApiHeadInterceptor())
            .addInterceptor(TokenInterceptor())

        attachDebugInterceptorsSafely(builder)

        // These timeouts are much longer than the general client's, with up to 300 seconds to
        // read, for slow responses.
        builder.connectionPool(sharedConnectionPool)
            .dispatcher(sharedDispatcher)
            .readTimeout(300, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)

        return builder.build()
    }

    /**
     * 实名认证专用OkhttpClient，不附加调试拦截器
     */
    private fun buildRealNameClient(): OkHttpClient {
        syncDomains()
        // Only the header and token interceptors are added here, so real-name traffic never passes
        // through the monitor or profiler, even in debug builds.
        val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
            .addInterceptor(AGApiHeadInterceptor())
            .addInterceptor(TokenInterceptor())
            .connectionPool(sharedConnectionPool)
            .dispatcher(sharedDispatcher)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)

        return builder.build()
    }
}
