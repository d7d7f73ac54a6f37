/*
 * Result of a third-party sign-in: the session token, or the third-party account when it still
 * needs a phone bound.
 */
package com.norbelia.total.bean

data class BindAndLoginBean(
    val token: String? = null,
    val thirdParty: ThirdParty? = null
)
