/*
 * Shows one web page (the "url" extra) under an action bar titled with the "title" extra, with a
 * back arrow; otherwise the same page host as WebViewFullActivity.
 */
package com.norbelia.total.activity

import android.os.Bundle
import com.norbelia.total.bean.ActionBarAndStatusBar

class WebViewActivity : WebViewFullActivity() {
    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.CommonBackBar

    override fun onCreate(savedInstanceState: Bundle?) {
        customPageTitle = intent.getStringExtra("title")
        super.onCreate(savedInstanceState)
        supportActionBar?.title = customPageTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
