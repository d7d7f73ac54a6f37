/*
 * State of changing the account's phone number or e-mail: idle, waiting, code sent, done, or
 * failed with a string resource or a server message.
 */
package com.norbelia.total.viewmodel

import androidx.annotation.StringRes

sealed class ModificationState {
    object Idle : ModificationState()
    object Loading : ModificationState()
    object CodeSent : ModificationState()
    object Success : ModificationState()
    data class Error(@StringRes val messageId: Int) : ModificationState()
    data class ErrorStrMsg(val message: String) : ModificationState()
}
