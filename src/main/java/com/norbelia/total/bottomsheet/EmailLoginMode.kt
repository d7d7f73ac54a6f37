/*
 * The stages an email login flow can be in: signing in, registering, or resetting a password.
 */
package com.norbelia.total.bottomsheet

enum class EmailLoginMode {
    LOGIN,
    REGISTER,
    FORGOT_PASSWORD
}
