/*
 * Supplies the host activity's default ViewModel factory, so the fragment's ViewModels are created
 * just as the activity's would be.
 */
package com.norbelia.total.bottomsheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class AGLoginBottomSheetDialogFactoryProducer2(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
