/*
 * Invite friends: after sign-in, shows the user's invite code and invite count from
 * AGInviteViewModel, copies the code or an invite link, binds an inviter's code (the view model
 * reloads the info afterwards) and lists the invite record, which holds the empty-record card
 * until someone has been invited.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.viewmodel.AGInviteViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Starts sign-in and builds the UI at once, so the page first draws with an empty code and a count
 * of zero. It fills in when fetchInviteInfo, run only from the sign-in success callback, publishes
 * inviteInfo. Every action goes through AGInviteViewModel or CopyTextUtils, and the page itself
 * keeps only the typed inviter code. The invite link comes from the companion's inviteLink, which
 * other code can call without an instance.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class AGInviteActivity : Hilt_AGInviteActivity() {

    /**
     * Activity-scoped and created on first access, so the login callback and the composition share
     * one instance.
     */
    private val viewModel: AGInviteViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cancelled or failed sign-in closes the page: the invite info belongs to a user.
        AGLoginMigrationHelper.login(this, { viewModel.fetchInviteInfo() }, {
            Toaster.i(R.string.login_cancel)
            // finish() only marks the page to close; onCreate still goes on to setContent below.
            finish()
        })
        setContent {
            AGThemeCompose {
                AGBack(titleRes = R.string.invite_friends, columnContent = {
                    val code = viewModel.inviteInfo.value?.invite_code.orEmpty()
                    val count = viewModel.inviteInfo.value?.invite_count ?: 0
                    val inviterCode = remember { mutableStateOf("") }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Until inviteInfo arrives, code is empty, which keeps both copy buttons
                        // disabled so an empty code or a link ending in invite_code= is never
                        // copied.
                        item {
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Text(stringResource(R.string.invite_code_label))
                                    Text(code, fontSize = 24.sp)
                                    Text(stringResource(R.string.earn_points_invite_tip))
                                    Button(onClick = { copy(code) }, enabled = code.isNotEmpty()) { CopyInviteCodeText() }
                                    Button(onClick = { copy(inviteLink(code)) }, enabled = code.isNotEmpty()) { CopyInviteLinkText() }
                                }
                            }
                        }
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                OutlinedTextField(
                                    value = inviterCode.value,
                                    onValueChange = { inviterCode.value = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    placeholder = { Text(stringResource(R.string.please_input_invite_code)) }
                                )
                                // The typed code is trimmed before binding, and the button is
                                // disabled while viewModel.isLoading is true; the success and
                                // failure callbacks get identical handling.
                                Button(onClick = {
                                    viewModel.bindInviteCode(inviterCode.value.trim(), { Toaster.k(it) }, { Toaster.k(it) })
                                }, enabled = !viewModel.isLoading.value) {
                                    Text(stringResource(R.string.bind_invite_code))
                                }
                            }
                        }
                        item { InvitedFriendsRecordItem() }
                        // A count of 0, which is also what a missing inviteInfo gives, shows the
                        // empty-record card; any other count is passed to invited_friends_count as
                        // a string, so 3 becomes "3".
                        item {
                            if (count == 0) InviteCardItem()
                            else Text(stringResource(R.string.invited_friends_count, count.toString()))
                        }
                    }
                })
            }
        }
    }

    /**
     * Passes this activity as the context for the clipboard call; both copy buttons share it.
     */
    private fun copy(text: String) = CopyTextUtils.copyTextToBoardAndShowOk(this, text)

    /**
     * Holds inviteLink so other code can build the link without an activity; for code AB12 it
     * returns ANGUO_BASE_URL directly followed by ?invite_code=AB12, adding no separator and
     * applying no encoding.
     */
    companion object {
        /** The invite link: the backend's address with the code as a query parameter. */
        fun inviteLink(code: String): String = "${ServerUrlConfig.ANGUO_BASE_URL}?invite_code=$code"
    }
}
