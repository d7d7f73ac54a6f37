/*
 * Shows a Compose page under the my-account title whose body is empty. Its only active element is
 * a contact-customer-service action in the top bar. Tapping that action passes this activity to
 * AGSettingPageUtils.openContact.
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
            AGBack(R.string.my_account, actions = { _ ->
                ContactCustomerService() {
                    AGSettingPageUtils.openContact(activity)
                }
            }, content = { _ -> })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            composeAccountContent(this)
        }
    }

}
