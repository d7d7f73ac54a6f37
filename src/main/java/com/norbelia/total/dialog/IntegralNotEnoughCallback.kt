/*
 * Buttons of the "not enough points" dialog: confirm opens the points page to get more.
 */
package com.norbelia.total.dialog

import android.content.Context
import com.norbelia.total.dialog.common.ViewEntente
import com.norbelia.total.utils.AGPageUtils

class IntegralNotEnoughCallback(private val context: Context) : ViewEntente.OnClickAction {
    override fun onAffirm() {
        AGPageUtils.enterIntegralActivity(context)
    }
}
