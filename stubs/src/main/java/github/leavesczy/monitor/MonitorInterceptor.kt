/*
 * Stand-in for Monitor's interceptor (github.leavesczy.monitor.MonitorInterceptor), which no
 * registry here serves. It passes each request on and records it (method, URL, response code) in
 * this process's memory for the in-app viewer, the stand-in internal.ui.MonitorActivity.
 */
package github.leavesczy.monitor

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.CopyOnWriteArrayList

class MonitorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request).also { records += Record(request.method, request.url.toString(), it.code) }
    }

    /** One request passed on and the code of its response. */
    class Record(val method: String, val url: String, val code: Int) {
        override fun toString() = "$code $method $url"
    }

    companion object {
        /** The requests passed on since the process started, oldest first. */
        val records: MutableList<Record> = CopyOnWriteArrayList()
    }
}
