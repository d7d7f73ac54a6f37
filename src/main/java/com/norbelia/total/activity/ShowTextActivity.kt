/*
 * Displays a block of plain text under a titled screen built by AGBackString, without the base
 * activity's action bar. The body comes from the "text" extra and the title from "sub_text", so
 * both travel in the launching Intent.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.ui.compose.AGBackString
import com.norbelia.total.ui.compose.components.AGThemeCompose

class ShowTextActivity : AGBaseActivity() {

    /**
     * Removes the base activity's action bar; the title is passed to AGBackString instead.
     */
    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "text" extra gives an empty body instead of a null.
        val text = intent.getStringExtra("text") ?: ""
        // Falls back to the view_details string when "sub_text" is missing or empty, so an extra
        // of "" still shows that default title.
        val title = intent.getStringExtra("sub_text").orEmpty()
            .ifEmpty { getString(R.string.view_details) }

        setContent {
            AGThemeCompose {
                AGBackString(
                    title = title,
                    columnContent = {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(MaterialTheme.colors.background)
                                .verticalScroll(rememberScrollState())
                                .padding(16.dp)
                        ) {
                            Text(
                                text = text,
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.colors.onBackground,
                                fontSize = 15.sp,
                                lineHeight = 24.sp,
                            )
                        }
                    }
                )
            }
        }
    }
}
