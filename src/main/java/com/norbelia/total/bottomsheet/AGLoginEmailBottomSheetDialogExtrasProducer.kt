/*
 * Chooses creation extras for the email sheet's ViewModels, taking the given producer when present
 * and falling back to the host activity's defaults.
 */
package com.norbelia.total.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class AGLoginEmailBottomSheetDialogExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // Returning here means the activity is consulted only when no producer was passed in.
        extrasProducer?.let {
            return it()
        }
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
