/*
 * Hilt-injected activity that adds nothing to its generated Hilt_WXEntryActivity base.
 */
package com.norbelia.earthquake.predict.wxapi

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WXEntryActivity : Hilt_WXEntryActivity() {}
