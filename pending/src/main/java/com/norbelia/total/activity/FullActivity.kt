/*
 * Shows an activity whose Compose content comes from renderFullActivityTheme, with full-screen bar
 * settings.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.ActionBarAndStatusBar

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
