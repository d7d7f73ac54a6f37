/*
 * Hilt-enabled debug activity that, after the base-class onCreate, sets its whole Compose content
 * to AGDebugThemeContent without reading any intent extras.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.norbelia.total.activity.base.AGBaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGDebugActivity : Hilt_AGDebugActivity() {
    private val TAG = "AGAboutComposeActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGDebugThemeContent()
        }
    }
}
