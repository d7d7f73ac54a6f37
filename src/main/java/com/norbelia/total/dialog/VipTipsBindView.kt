/*
 * Binds the VIP prompt layout. When DialogX inflates layoutID and calls onBind, the captured
 * activity, listener, cost subject, screen-size flag and hasUnlocked are forwarded to
 * AGDialogXUtils.initVipTipsDialogView. hasUnlocked is passed in as dispatchUnlockOnce, which lets
 * the dismiss callback tell whether an unlock was dispatched.
 */
package com.norbelia.total.dialog

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.norbelia.total.interfacee.OpenVipTipsDialogListener
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView

import java.util.concurrent.atomic.AtomicBoolean

internal class VipTipsBindView(
    private val activity: FragmentActivity,
    private val listener: OpenVipTipsDialogListener,
    private val costIntegralSubject: String,
    private val isLargeScreen: Boolean,
    private val hasUnlocked: AtomicBoolean,
    layoutID: Int
) : OnBindView<CustomDialog>(layoutID) {

    override fun onBind(dialog: CustomDialog, v: View) {
        AGDialogXUtils.initVipTipsDialogView(
            dialog,
            v,
            activity,
            listener,
            costIntegralSubject,
            isLargeScreen,
            hasUnlocked
        )
    }

}
