/*
 * Picks the title bar for a back-navigation screen from the subclass's backTitle. A literal string
 * title goes to AGBackString and a resource-id title goes to AGBack, and both pass along the
 * title's trailing actions and wrap ComposeBackContent as the body.
 */
package com.norbelia.total.activity.base.compose

import androidx.compose.runtime.Composable
import com.norbelia.total.bean.BackTitle
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGBackString

abstract class AGComposeBackBaseActivity : AGComposeBaseActivity() {

    abstract val backTitle: BackTitle

    @Composable
    abstract fun ComposeBackContent()

    @Composable
    override fun ComposeContent() {
        when (backTitle) {
            is BackTitle.StringTitle -> {
                // The explicit cast is needed because backTitle is an abstract, overridable
                // property, so Kotlin cannot smart-cast it after the is check.
                val title = backTitle as BackTitle.StringTitle
                AGBackString(
                    title = title.value,
                    rowContent = title.actions,
                    columnContent = { ComposeBackContent() }
                )
            }

            is BackTitle.ResourceTitle -> {
                val title = backTitle as BackTitle.ResourceTitle
                AGBack(
                    titleRes = title.resId,
                    rowContent = title.actions,
                    columnContent = { ComposeBackContent() }
                )
            }
        }
    }
}
