/*
 * Shows one web page (the "url" extra) over the whole screen, such as the privacy documents opened
 * from the consent page: one of the app's own pages gets the user's sign-in state injected once it
 * has loaded (and can read it through the AGNativeAuth bridge), and back goes back in the page's
 * history before it closes the screen.
 */
package com.norbelia.total.activity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.databinding.ActivityX5WebviewBinding
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.utils.AGWebAuthJavascriptInterface
import com.norbelia.total.utils.AGWebPageUtils

open class WebViewFullActivity : AGBaseActivity() {
    protected lateinit var binding: ActivityX5WebviewBinding

    /** Whether the page now showing is one of the app's own; the bridge reads it on its own thread. */
    @Volatile
    private var ownPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityX5WebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val webView = binding.forumContext
        // The page can also ask for the sign-in state itself, under the name of the injected object;
        // any other page gets none.
        webView.addJavascriptInterface(object : AGWebAuthJavascriptInterface() {
            override fun getAuthToken(): String = if (ownPage) super.getAuthToken() else ""
            override fun getUserId(): String = if (ownPage) super.getUserId() else ""
            override fun getUserInfoJson(): String = if (ownPage) super.getUserInfoJson() else "{}"
        }, "AGNativeAuth")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                ownPage = isOwnPage(url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (isOwnPage(url)) AGWebPageUtils.injectUserAuth(view)
            }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        intent.getStringExtra("url")?.let { ownPage = isOwnPage(it); webView.loadUrl(it) }
    }

    /** The app's own pages: those of its backend's host and of its vendor's document sites. */
    private fun isOwnPage(url: String?): Boolean {
        val host = url?.let { Uri.parse(it).host } ?: return false
        return host == Uri.parse(ServerUrlConfig.getOverrideGoBaseUrl()).host ||
            listOf("vendor.example", "appvendor.example").any { host == it || host.endsWith(".$it") }
    }

    override fun onDestroy() {
        if (::binding.isInitialized) binding.forumContext.destroy()
        super.onDestroy()
    }
}
