/*
 * Shows an activity whose Compose content comes from renderFullActivityTheme, with full-screen bar
 * settings.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.ui.compose.components.AGThemeCompose

/**
 * 全屏显示的 Activity
 */
class FullActivity : AGBaseActivity() {


    /**
     * The override reports FullScreen as this activity's action-bar and status-bar mode.
     */
    override val actionBarAndStatusBar: ActionBarAndStatusBar get() {
        return ActionBarAndStatusBar.FullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            renderFullActivityTheme()
        }
    }

}

/** The full-screen page's content: the app's theme over its background (nothing hands it more). */
@Composable
private fun renderFullActivityTheme() = AGThemeCompose {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background))
}
