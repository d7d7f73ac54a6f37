/*
 * Resolves creation extras for fragment ViewModels: a supplied producer is tried first, and only
 * when none is given are the activity's defaults used.
 */
package com.norbelia.total.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class AGLoginBottomSheetDialogExtrasProducer2(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The early return skips the activity lookup, so a caller-supplied producer works even
        // before the default path is reachable.
        extrasProducer?.let {
            return it()
        }
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
