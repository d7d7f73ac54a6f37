/*
 * Holds the real-name verification screen's state as one immutable value, and a no-argument
 * constructor gives the empty starting state.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.AGRealNameInfo

data class AGRealNameUiState(
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val info: AGRealNameInfo? = null,
    val loadError: String? = null,
    val errorMessage: String? = null,
    val justVerified: Boolean = false,
)
