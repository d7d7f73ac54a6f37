/*
 * Told which country the user picked in CountryPickerFragment.
 */
package com.norbelia.total.country

interface PickCountryCallback {
    fun onPick(country: Country)
}
