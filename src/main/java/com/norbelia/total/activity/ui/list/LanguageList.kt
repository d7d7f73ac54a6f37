/*
 * Shows a lazily scrolled list of AGUILang entries from LiveData, one LanguageItem per entry, all
 * sharing one callback.
 */
package com.norbelia.total.activity.ui.list

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.LiveData
import com.norbelia.total.bean.AGUILang
import unnamed.LanguageItem

@Composable
fun LanguageList(
    data: LiveData<List<AGUILang>>,
    function: (model: AGUILang) -> Unit
) {

    // Starts as an empty list until the LiveData emits, so nothing renders before data arrives.
    val state by data.observeAsState(mutableListOf())

    (LazyColumn {
        // Indexes run from 0 to size minus one, so state[it] stays in range.
        items(state.size) {
            LanguageItem(
                model = state[it],
                function = function
            )
        }
    }
            )

}
