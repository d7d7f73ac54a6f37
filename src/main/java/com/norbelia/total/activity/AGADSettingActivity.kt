/*
 * A Hilt-enabled activity that adds nothing to what AGBaseActivity provides.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGADSettingActivity : Hilt_AGADSettingActivity() {

}
