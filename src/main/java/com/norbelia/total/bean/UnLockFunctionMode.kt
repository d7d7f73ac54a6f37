/*
 * How a paid function may be unlocked: by VIP or points, or by points only.
 */
package com.norbelia.total.bean

sealed class UnLockFunctionMode {
    object All : UnLockFunctionMode()
    object OnlyIntegral : UnLockFunctionMode()
}
