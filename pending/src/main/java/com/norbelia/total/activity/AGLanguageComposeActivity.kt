/*
 * Language settings page: hosts LanguageScreen in the app theme with its AGLanguageViewModel. The
 * screen applies a chosen language through this activity (setLanguage recreates it).
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.activity.ui.screen.LanguageScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGLanguageViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseComposeActivity::class)
class AGLanguageComposeActivity : Hilt_AGLanguageComposeActivity() {

    private val model: AGLanguageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose { LanguageScreen(model, this) }
        }
    }
}
