/*
 * Account and security hub for a logged-in user: rows that open the phone, email and password
 * pages (change password once one is set, else set one), unbind WeChat when it is bound (after a
 * yes/no confirmation) and delete the account (after typing the delete keyword). A successful delete signs out, and the hosting activity closes
 * itself on the SignOut event.
 */
package com.norbelia.total.activity.ui.screen

import android.content.Intent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import com.norbelia.total.R
import com.norbelia.total.activity.AGAccountAndSafeActivity
import com.norbelia.total.activity.AGChangePasswordActivity
import com.norbelia.total.activity.AGModifyEmailActivity
import com.norbelia.total.activity.AGModifyPhoneActivity
import com.norbelia.total.activity.SetPasswordActivity
import com.norbelia.total.activity.ui.item.AGSettingsItem
import com.norbelia.total.bean.AGAboutBean
import com.norbelia.total.dialog.AGDialogPack
import com.norbelia.total.dialog.AGDialogUtils
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AccountAndSafeViewModel

@Composable
fun AccountAndSafeScreen(
    viewModel: AccountAndSafeViewModel,
    userViewModel: AGUserViewModel,
    activity: AGAccountAndSafeActivity
) {
    val context = LocalContext.current
    val user = userViewModel.userLiveData.observeAsState(AGV2UserUtils.getLoginParams()).value
    val rows = buildList {
        add(AGAboutBean(context.getString(R.string.modify_phone), R.mipmap.change_phone, {
            activity.startActivity(Intent(activity, AGModifyPhoneActivity::class.java))
        }, subText = user?.phone_number.orEmpty()))
        add(AGAboutBean(context.getString(R.string.modify_email), R.mipmap.change_email, {
            activity.startActivity(Intent(activity, AGModifyEmailActivity::class.java))
        }, subText = user?.email.orEmpty()))
        // A user with a password changes it; one without sets a first one.
        val hasPassword = user?.hasPassword() == true
        add(AGAboutBean(context.getString(if (hasPassword) R.string.change_password else R.string.set_login_password_title), R.mipmap.account_and_safe, {
            val page = if (hasPassword) AGChangePasswordActivity::class.java else SetPasswordActivity::class.java
            activity.startActivity(Intent(activity, page))
        }))
        if (user != null && (user.wechat_bound || user.is_bind_wechat)) {
            add(AGAboutBean(context.getString(R.string.wechat), R.mipmap.wechat, {
                AGDialogPack.showYesOrNoDialog(
                    context, R.mipmap.wechat, context.getString(R.string.wechat), user.wechat_nickname
                ) { viewModel.unbindWechat({ userViewModel.userLiveData.value = AGV2UserUtils.getLoginParams() }) }
            }, subText = user.wechat_nickname))
        }
        add(AGAboutBean(context.getString(R.string.delete_account), R.mipmap.logout, {
            AGDialogUtils.deleteAccount(context) { viewModel.deleteAccount({}, {}) }
        }))
    }
    AGBack(titleRes = R.string.account_and_safe, columnContent = {
        LazyColumn { items(rows.size) { AGSettingsItem(rows[it]) } }
    })
}
