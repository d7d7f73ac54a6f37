/*
 * The ways a user can sign in or manage an account, from password to QR code.
 */
package com.norbelia.total.bottomsheet

enum class LoginMode {
    PASSWORD,
    SMS,
    REGISTER,
    FORGOT_PASSWORD,
    QR_CODE
}
