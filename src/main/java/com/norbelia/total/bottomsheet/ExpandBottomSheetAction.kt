/*
 * Expands the owner's login bottom sheet fully by setting its behavior state to expanded.
 */
package com.norbelia.total.bottomsheet

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 将底部弹窗展开。
 */
class ExpandBottomSheetAction(private val owner: AGLoginBottomSheetDialog) {

    suspend fun run() {
        // The cast throws when the dialog is null or not a BottomSheetDialog.
        val dialog = owner.dialog as BottomSheetDialog
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
