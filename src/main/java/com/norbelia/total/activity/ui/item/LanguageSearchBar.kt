/*
 * Builds the language search field: LanguageSearchBar hands each edit of its text to
 * onQueryChange, and the hint text and the search and clear icons are dimmed from the theme's
 * onSurface color. The clear icon shows only while there is text, and empties it.
 */
package com.norbelia.total.activity.ui.item

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.norbelia.total.R

@Composable
fun LanguageSearchBar(onQueryChange: (String) -> Unit) {
    val query = remember { mutableStateOf("") }
    OutlinedTextField(
        value = query.value,
        onValueChange = {
            query.value = it
            onQueryChange(it)
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        placeholder = { renderSearchLanguagesHint() },
        leadingIcon = { renderSearchIcon() },
        trailingIcon = {
            if (query.value.isNotEmpty()) {
                IconButton(onClick = {
                    query.value = ""
                    onQueryChange("")
                }) { renderClearTextIcon() }
            }
        }
    )
}

@Composable
fun renderSearchLanguagesHint() {
    // At 0.6 alpha, the hint stays fainter than the 0.7 alpha icons.
    Text(
        text = stringResource(R.string.search_languages),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    )
}

@Composable
fun renderSearchIcon() {
    // A null contentDescription lets accessibility services treat this icon as decorative.
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    )
}

@Composable
fun renderClearTextIcon() {
    // Unlike the search icon, this one is announced using the clear_text string.
    Icon(
        imageVector = Icons.Filled.Clear,
        contentDescription = stringResource(R.string.clear_text),
        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    )
}
