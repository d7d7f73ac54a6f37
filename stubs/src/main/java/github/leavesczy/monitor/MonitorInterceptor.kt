/*
 * Stand-in for Monitor's interceptor (github.leavesczy.monitor.MonitorInterceptor), which no
 * registry here serves. The real one records traffic for an in-app viewer that this build does not
 * have; this one passes each request on unchanged.
 */
package github.leavesczy.monitor

import okhttp3.Interceptor
import okhttp3.Response

class MonitorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
