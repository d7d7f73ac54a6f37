/*
 * Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager), which no registry here serves.
 * with(builder) adds an OkHttp interceptor that sends each request carrying a "Domain-Name: <name>"
 * header to the URL registered under that name with putDomain (to the global domain when the name
 * is not registered): the request's scheme, host and port become that URL's, its path and query
 * stay, and the header is dropped. Requests without the header go where Retrofit sent them.
 */
package me.jessyan.retrofiturlmanager

import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

class RetrofitUrlManager private constructor() {
    private val domains = ConcurrentHashMap<String, HttpUrl>()

    @Volatile
    private var globalDomain: HttpUrl? = null

    private val interceptor = Interceptor { chain -> chain.proceed(rewrite(chain.request())) }

    /** The URL for requests whose Domain-Name is not registered; an invalid URL clears it. */
    fun setGlobalDomain(url: String) {
        globalDomain = url.toHttpUrlOrNull()
    }

    /** Registers [url] under [name]; an invalid URL removes the name. */
    fun putDomain(name: String, url: String) {
        val parsed = url.toHttpUrlOrNull()
        if (parsed == null) domains.remove(name) else domains[name] = parsed
    }

    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor(interceptor)

    private fun rewrite(request: Request): Request {
        val name = request.header(DOMAIN_NAME) ?: return request
        val target = domains[name] ?: globalDomain
        val builder = request.newBuilder().removeHeader(DOMAIN_NAME)
        if (target != null) {
            builder.url(
                request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
            )
        }
        return builder.build()
    }

    companion object {
        const val DOMAIN_NAME = "Domain-Name"
        private val instance = RetrofitUrlManager()

        @JvmStatic
        fun getInstance(): RetrofitUrlManager = instance
    }
}
