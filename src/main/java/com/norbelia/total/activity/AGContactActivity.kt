/*
 * Shows the contact screen inside the app theme, with an activity-scoped view model supplied
 * through Hilt. onCreate sets the Compose content to createContent, which connects the screen's
 * callbacks. The first callback finishes the activity, the second starts the AGSettingPageUtils
 * feedback flow for this activity, and the view model and package name are passed alongside them.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.viewmodel.AGContactViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGContactActivity : Hilt_AGContactActivity() {

    private val viewModel: AGContactViewModel by viewModels()

    companion object {
        @Composable
        fun createContent(activity: AGContactActivity) {
            AGThemeCompose {
                ContactScreen(
                    { activity.finish() },
                    { AGSettingPageUtils.feedBack(activity) },
                    activity.viewModel,
                    activity.packageName
                )
            }
        }
    }

    // No menu items are inflated; menu events are consumed here
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    /**
     * Returning true for every item marks it as handled, so the framework does no further
     * processing of the selection.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }

    /**
     * The content is set after super.onCreate, so the view model is already available when
     * createContent reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            createContent(this)
        }
    }

}
