/*
 * Implements a text context menu provider that never shows a menu.
 */
package com.norbelia.total.ui.compose

import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProvider

/**
 * 默认的空实现，不显示任何上下文菜单。
 */
internal object AGNoOpTextContextMenuProvider : TextContextMenuProvider {
    /**
     * The function returns at once without calling dataProvider, so the caller's suspension ends
     * immediately.
     */
    override suspend fun showTextContextMenu(
        dataProvider: TextContextMenuDataProvider,
    ) {
        // noop
    }
}
