/*
 * Adds the framework's identity headers to every backend request: the signed-in user's token
 * (Authorization: Bearer …) when there is one, and the app key, platform and package name (in the
 * same header forms as the update service's requests). An empty value leaves its header out.
 */
package com.norbelia.total.net.di

import com.norbelia.total.AGBase
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.utils.PackageMappingUtils
import okhttp3.Interceptor
import okhttp3.Response

class AGApiHeadInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val token = TokenManager.getToken()
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        val headers = mapOf(
            "App-Key" to PackageMappingUtils.getAppKey(),
            "Platform" to PackageMappingUtils.getPlatform(),
            "Package-Name" to AGBase.mContext.packageName.orEmpty()
        )
        for ((name, value) in headers) {
            if (value.isNotEmpty()) builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}
