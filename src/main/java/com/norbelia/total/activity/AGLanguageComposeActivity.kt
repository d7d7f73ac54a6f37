/*
 * Hilt-enabled activity for the language settings screen: onCreate gets an activity-scoped view
 * model and shows LanguageScreen wrapped in AGThemeCompose. The view model's setLanguage
 * recreates this activity after a language is picked.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.LanguageScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGLanguageViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGLanguageComposeActivity : Hilt_AGLanguageComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel: AGLanguageViewModel by viewModels()
        setContent {
            AGThemeCompose {
                LanguageScreen(viewModel, this)
            }
        }
    }
}
