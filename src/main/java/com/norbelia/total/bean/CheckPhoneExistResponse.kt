/*
 * Whether a phone number already belongs to an account.
 */
package com.norbelia.total.bean

data class CheckPhoneExistResponse(
    val exist: Boolean? = null
)
