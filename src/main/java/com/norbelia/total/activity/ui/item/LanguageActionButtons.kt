/*
 * The two buttons above the language list: one makes the default language current, the other
 * follows the system language. A button whose choice is already in force is disabled.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R

@Composable
fun LanguageActionButtons(
    onUseDefaultLanguage: () -> Unit,
    onFollowSystemLanguage: () -> Unit,
    isUsingDefaultLanguage: Boolean,
    isFollowingSystemLanguage: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Button(onClick = onUseDefaultLanguage, enabled = !isUsingDefaultLanguage) {
            renderSetDefaultButtonLabel()
        }
        Button(onClick = onFollowSystemLanguage, enabled = !isFollowingSystemLanguage) {
            Text(stringResource(R.string.follow_system_language))
        }
    }
}
