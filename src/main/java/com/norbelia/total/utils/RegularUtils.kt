/*
 * Input checks: a mainland mobile number is 11 digits starting with 1 and a second digit 3-9.
 */
package com.norbelia.total.utils

object RegularUtils {
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    fun validatePhone(phone: String): Boolean = PHONE.matches(phone.trim())
}
