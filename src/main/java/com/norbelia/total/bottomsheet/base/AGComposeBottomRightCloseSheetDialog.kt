/*
 * Wraps the subclass's column content in BottomSheetRightTopClose and becomes the base sheet's
 * composable content. It also passes a callback that dismisses this dialog.
 */
package com.norbelia.total.bottomsheet.base

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.norbelia.total.bottomsheet.common.BottomSheetRightTopClose

/**
 * A custom bottom sheet dialog that displays a bottom sheet with a close button in the top right
 * corner. Subclasses supply the content of the bottom sheet by overriding [bottomContent]. The
 * dialog is dismissed by clicking on the close button.
 */
open class AGComposeBottomRightCloseSheetDialog : AGComposeBottomSheetDialog() {

    // Content of the sheet; empty by default
    open val bottomContent: @Composable ColumnScope.() -> Unit = {}

    override val content: @Composable () -> Unit
        get() {
            return {
                BottomSheetRightTopClose(
                    { bottomContent() },
                    {
                        // The close callback dismisses the fragment, which removes the whole
                        // sheet.
                        dismiss()
                    }
                )
            }
        }

}
