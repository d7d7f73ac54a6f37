/*
 * Turns a country chosen in the picker into its numeric calling code and passes it on as text to
 * the caller's setter.
 */
package com.norbelia.total.bottomsheet

import com.norbelia.total.country.Country
import com.norbelia.total.country.PickCountryCallback

internal class AGLoginEmailBottomSheetDialogCountryPicker(
    private val setAreaCode: (String) -> Unit
) : PickCountryCallback {
    override fun onPick(country: Country) {
        // A code of 0 is ignored, so the current area code stays as it was.
        if (country.code != 0) {
            setAreaCode(country.code.toString())
        }
    }
}
