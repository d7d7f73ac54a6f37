/*
 * Hilt-injected activity with no body beyond its generated Hilt_WXPayEntryActivity base.
 */
package com.norbelia.earthquake.predict.wxapi

import com.norbelia.total.activity.pay.BaseWXPayActivity

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseWXPayActivity::class)
class WXPayEntryActivity: Hilt_WXPayEntryActivity()
