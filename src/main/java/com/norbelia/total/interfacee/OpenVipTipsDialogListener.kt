/*
 * Told what the user chose in the open-VIP tips popup: open VIP, unlock with points (the cost and
 * the unlock mode come from here), or cancel.
 */
package com.norbelia.total.interfacee

import com.norbelia.total.bean.UnLockFunctionMode

interface OpenVipTipsDialogListener {
    fun onOpenVipClick()
    fun onDoSomething()
    fun costIntegral(): Int
    fun costIntegralMode(): UnLockFunctionMode
    fun onCancel() {}
}
