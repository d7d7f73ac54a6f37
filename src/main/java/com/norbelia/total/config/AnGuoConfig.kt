/*
 * Build-wide configuration read by the network layer and test helpers: whether AnGuo runs in debug.
 */
package com.norbelia.total.config

import com.norbelia.total.AGBase

object AnGuoConfig {
    fun isDebug(): Boolean = AGBase.mDebug
}
