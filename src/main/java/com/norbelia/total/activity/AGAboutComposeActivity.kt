/*
 * Shows the my-account page (AGMyAccountScreen, through renderAboutContent) under the my-account
 * title, with a contact-customer-service action in the top bar. Tapping that action passes this
 * activity to AGSettingPageUtils.openContact.
 */
package com.norbelia.total.activity

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable

import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGSettingPageUtils

import dagger.hilt.android.AndroidEntryPoint

import unnamed.ContactCustomerService

@AndroidEntryPoint(AGBaseActivity::class)
class AGAboutComposeActivity : Hilt_AGAboutComposeActivity() {

    @Composable
    private fun composeAccountContent(activity: AGAboutComposeActivity) {
        AGThemeCompose {
            AGBack(R.string.my_account, rowContent = {
                ContactCustomerService() {
                    AGSettingPageUtils.openContact(activity)
                }
            }, columnContent = { renderAboutContent() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            composeAccountContent(this)
        }
    }

}
