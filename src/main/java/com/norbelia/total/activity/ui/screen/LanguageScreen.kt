/*
 * Builds the language settings screen: a search bar that feeds the view model's filter, buttons
 * that switch to the default or system language, and a list of filtered languages whose clicks
 * apply the chosen language through the activity. The view model holds all state; this screen only
 * reads it and sends user actions back.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.activity.AGLanguageComposeActivity
import com.norbelia.total.activity.ui.item.LanguageActionButtons
import com.norbelia.total.activity.ui.item.LanguageSearchBar
import com.norbelia.total.activity.ui.list.LanguageList
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.viewmodel.AGLanguageViewModel

@Composable
fun LanguageScreen(model: AGLanguageViewModel, activity: AGLanguageComposeActivity) {
    val context = LocalContext.current
    // Both flags are plain reads taken at composition rather than observed state, so the buttons
    // show a change only after this function recomposes.
    val followingSystemLanguage = model.isFollowingSystemLanguage()
    val usingDefaultLanguage = model.isUsingDefaultLanguage()
    val filteredData by model.filteredLanguages.observeAsState(listOf())

    AGBack(
        titleRes = R.string.language_settings,
        columnContent = {
            Column(modifier = Modifier.fillMaxSize()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // Each query goes straight to filterLanguages, which updates the
                    // filteredLanguages list shown below.
                    LanguageSearchBar { query ->
                        model.filterLanguages(query)
                    }
                }
                LanguageActionButtons(
                    onUseDefaultLanguage = { model.setDefaultLanguage(context) },
                    onFollowSystemLanguage = { model.setFollowSystemLanguage(context) },
                    isUsingDefaultLanguage = usingDefaultLanguage,
                    isFollowingSystemLanguage = followingSystemLanguage
                )

                // weight(1f) gives the list all height left over after the search bar, buttons and
                // bottom spacer, keeping those controls in place.
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                ) {
                    // The list receives the LiveData itself, and a click passes the activity along
                    // with the language to setLanguage.
                    LanguageList(data = model.filteredLanguages, function = { language ->
                        model.setLanguage(activity, language)
                    })
                }
                Spacer(modifier = Modifier.height(8.dp))

            }
        }
    )


}
