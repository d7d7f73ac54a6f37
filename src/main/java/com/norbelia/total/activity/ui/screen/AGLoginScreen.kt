/*
 * Wraps the shared login screen in the app theme, passing the view model, activity and success
 * callback through unchanged.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norbelia.total.activity.AGLoginActivity
import com.norbelia.total.ui.compose.AGLoginScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGThirtyViewModel

@Composable
fun AGMainLoginScreen(
    userViewModel: AGThirtyViewModel,
    activity: AGLoginActivity,
    onLoginSuccess: () -> Unit
) {

    AGThemeCompose {
        // An empty Modifier is passed, so no size or padding is added here.
        AGLoginScreen(userViewModel, Modifier, activity, onLoginSuccess)
    }

}
