/*
 * Prepares the email login sheet for typing by focusing the input, raising the keyboard and
 * opening the sheet fully, all in one call.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

internal fun focusAndExpandEmailLoginDialog(
    requester: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    emailBottomSheetDialog: AGLoginEmailBottomSheetDialog
) {
    requester.requestFocus()
    // The keyboard controller may be null, in which case focus still moves but no keyboard is
    // shown.
    keyboard?.show()
    (emailBottomSheetDialog.dialog as? BottomSheetDialog)
        ?.behavior
        ?.state = BottomSheetBehavior.STATE_EXPANDED
}
