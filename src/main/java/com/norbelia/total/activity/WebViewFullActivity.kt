/*
 * Shows one web page (the "url" extra) over the whole screen, such as the privacy documents opened
 * from the consent page: the page gets the user's sign-in state injected once it has loaded (and
 * can read it through the AGNativeAuth bridge), and back goes back in the page's history before it
 * closes the screen.
 */
package com.norbelia.total.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.databinding.ActivityX5WebviewBinding
import com.norbelia.total.utils.AGWebAuthJavascriptInterface
import com.norbelia.total.utils.AGWebPageUtils

open class WebViewFullActivity : AGBaseActivity() {
    protected lateinit var binding: ActivityX5WebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityX5WebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val webView = binding.forumContext
        // The page can also ask for the sign-in state itself, under the name of the injected object.
        webView.addJavascriptInterface(AGWebAuthJavascriptInterface(), "AGNativeAuth")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                AGWebPageUtils.injectUserAuth(view)
            }
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        if (::binding.isInitialized) binding.forumContext.destroy()
        super.onDestroy()
    }
}
