/*
 * Returns the host activity's ViewModelStore, so the email sheet's ViewModels are shared with the
 * activity and outlive the sheet.
 */
package com.norbelia.total.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class AGLoginEmailBottomSheetDialogStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore
}
