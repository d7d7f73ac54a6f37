/*
 * Why a sign-in did not end with a user.
 */
package com.norbelia.total.bean

enum class LoginFailedStatus(val msg: String) {
    CANCEL("cancel"),
    ACTIVITY_INVALID("activity invalid"),
    EXCEPTION("exception")
}
