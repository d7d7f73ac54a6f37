/*
 * Hilt-injected activity that adds nothing to its generated Hilt_WXEntryActivity base.
 */
package com.norbelia.earthquake.predict.wxapi

import com.norbelia.total.activity.login.BaseWXLoginEntryActivity

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseWXLoginEntryActivity::class)
class WXEntryActivity : Hilt_WXEntryActivity() {}
