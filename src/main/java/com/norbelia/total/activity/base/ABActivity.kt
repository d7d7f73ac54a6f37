/*
 * Plain AppCompat base for screens outside the framework's theming, such as the Compose splash:
 * getActionBarAndStatusBar picks FullScreen (no bars, system bars hidden until swiped) or the
 * framework's no-action-bar theme; other styles keep the manifest theme.
 */
package com.norbelia.total.activity.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.norbelia.total.R
import com.norbelia.total.bean.ActionBarAndStatusBar

open class ABActivity : AppCompatActivity() {
    open fun getActionBarAndStatusBar(): ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        when (getActionBarAndStatusBar()) {
            ActionBarAndStatusBar.FullScreen -> setTheme(R.style.AGNoBarTheme)
            ActionBarAndStatusBar.NoActionBar -> setTheme(R.style.LibTheme)
            else -> Unit
        }
        super.onCreate(savedInstanceState)
        if (getActionBarAndStatusBar() == ActionBarAndStatusBar.FullScreen) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowCompat.getInsetsController(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
