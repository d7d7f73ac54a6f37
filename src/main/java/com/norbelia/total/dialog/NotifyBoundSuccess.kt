/*
 * Suspending wrapper that simply invokes the bound-success handler.
 */
package com.norbelia.total.dialog

private suspend fun notifyBoundSuccess(handleBoundSuccess: () -> Unit) {
    handleBoundSuccess()
}
