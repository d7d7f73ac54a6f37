/*
 * Title of a back-bar page: a plain string or a string resource, each with optional trailing actions.
 */
package com.norbelia.total.bean

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

sealed class BackTitle {
    abstract val actions: @Composable RowScope.() -> Unit

    data class StringTitle(
        val value: String,
        override val actions: @Composable RowScope.() -> Unit = {}
    ) : BackTitle()

    data class ResourceTitle(
        val resId: Int,
        override val actions: @Composable RowScope.() -> Unit = {}
    ) : BackTitle()
}
