/*
 * Base of Compose screens under a white action bar: AGBaseActivity with the WhiteActionBar style
 * unless the screen picks another.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.ActionBarAndStatusBar

open class AGBaseComposeActionBarWhiteActivity : AGBaseActivity() {
    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.WhiteActionBar
}
