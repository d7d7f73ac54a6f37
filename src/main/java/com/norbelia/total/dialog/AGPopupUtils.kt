/*
 * The framework's popups by purpose: the exit menu shown on back from the main screen, and the
 * paywall that offers VIP or points for a feature.
 */
package com.norbelia.total.dialog

import androidx.fragment.app.FragmentActivity
import com.norbelia.total.interfacee.OpenVipTipsDialogListener

object AGPopupUtils {
    fun exitPop(activity: FragmentActivity): DialogXWrapper = AGDialogXUtils.exitPop(activity)

    fun showOpenVipTipsPopUpWindows(
        activity: FragmentActivity,
        listener: OpenVipTipsDialogListener,
        costIntegralSubject: String
    ) {
        AGDialogXUtils.showOpenVipTipsDialog(activity, listener, costIntegralSubject)
    }
}
