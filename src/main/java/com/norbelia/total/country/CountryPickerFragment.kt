/*
 * Dialog where the user picks a country or region for a phone number's area code: a title bar
 * with a back arrow, a search field that filters by name or code, and the list from
 * Country.countries (loaded here when empty). A pick goes to the PickCountryCallback and closes
 * the dialog.
 */
package com.norbelia.total.country

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment

/**
 * The dialog's whole UI is one ComposeView. Its list is the shared Country.countries, so every
 * picker in the process shows the same loaded data.
 */
class CountryPickerFragment : DialogFragment() {

    /**
     * Set only by newInstance, and held only in this field, not in the fragment arguments.
     */
    private var callback: PickCountryCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog, or the style has no
        // effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar)
        // Only a picker that finds the shared list empty reads the asset. After Country.destroy
        // empties it, the next picker reads it again. A read or parse error thrown by load
        // propagates out of onCreate.
        if (Country.countries.isEmpty()) Country.load(requireContext())
        // A picker recreated by the framework (rotation, process restore) has lost its callback,
        // and a pick would go nowhere, so it closes.
        if (callback == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                MaterialTheme {
                    Surface(Modifier.fillMaxSize()) { PickerContent() }
                }
            }
        }

    @androidx.compose.runtime.Composable
    private fun PickerContent() {
        // The search text is kept across recompositions. The filtered list below is recomputed
        // from it and the shared list on every recomposition.
        var query by remember { mutableStateOf("") }
        val shown = Country.countries.filter {
            // A blank query shows every country. Otherwise the trimmed query is matched
            // case-insensitively against the name, or as a substring of the code's digits. So "86"
            // finds both 86 and 886, and "+86" matches no code.
            query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) || it.code.toString().contains(query.trim())
        }
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back arrow only closes the dialog; the callback is not told.
                IconButton(onClick = { dismiss() }) { renderBackIcon() }
                renderTitleText()
            }
            // The clear icon appears only while the field has text. Tapping it empties the query,
            // which shows the full list again.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { renderSearchLabel() },
                trailingIcon = {
                    if (query.isNotEmpty()) IconButton(onClick = { query = "" }) { renderCloseIcon() }
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
            LazyColumn {
                items(shown) { country ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // The callback runs before dismiss. When it is null nothing is
                            // reported, but the dialog still closes.
                            callback?.onPick(country)
                            dismiss()
                        }.padding(16.dp)
                    ) {
                        Text(country.name, Modifier.weight(1f))
                        // The code is shown with a leading plus, e.g. 86 as +86.
                        Text("+${country.code}")
                    }
                    HorizontalDivider()
                }
            }
        }
    }

    companion object {
        /**
         * The only place the callback is set, so pickers should be created through this rather
         * than the constructor.
         */
        fun newInstance(callback: PickCountryCallback): CountryPickerFragment =
            CountryPickerFragment().apply { this.callback = callback }
    }
}
