/*
 * Hilt-injected activity with no body beyond its generated Hilt_WXPayEntryActivity base.
 */
package com.norbelia.earthquake.predict.wxapi

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WXPayEntryActivity: Hilt_WXPayEntryActivity()
