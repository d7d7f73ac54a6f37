/*
 * Overwrites the view model's integral value with the given number.
 */
package com.norbelia.total.viewmodel

fun updateUserIntegral(model:AGTTSViewModel,intValue: Int) {
    model.userIntegral.value = intValue.toLong()
}
