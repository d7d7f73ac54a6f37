/*
 * Opens the library's login, binding and media-choice bottom sheets on a FragmentActivity's
 * fragment manager, and builds a privacy-agreement sheet with DialogX hosting Compose content. The
 * login variants all funnel into showLogin with a different starting LoginMode and flags, so that
 * method is the single place the login sheet is built. showSelectPicOrVideo and showAgreeAndLogin
 * first check FastClickUtils.validClick and show a toast instead of opening anything when it
 * fails. The agreement sheet shares a MutableState<Boolean> with its caller: the checkbox and the
 * confirm button write to it, so the caller's screen sees the new value.
 */
package com.norbelia.total.utils

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.bean.ThirdParty
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.bottomsheet.AGBindBottomSheetDialog
import com.norbelia.total.bottomsheet.AGBindEmailBottomSheetDialog
import com.norbelia.total.bottomsheet.AGBindPhoneBottomSheetDialog
import com.norbelia.total.bottomsheet.AGChooseVideoOrImageBottomSheet
import com.norbelia.total.bottomsheet.AGLoginBottomSheetDialog
import com.norbelia.total.bottomsheet.LoginMode
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.click.FastClickUtils
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.BottomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import unnamed.PrivacyPolicyCheckbox

object AGBottomDialogUtils {

    /**
     * Binding WeChat reuses the login sheet in QR code mode with isBindWechatOnly set, the
     * mini-program prompt off and the agreement box unticked. onBindSuccess is passed through as
     * the login success callback.
     */
    fun showBindWechat(
        activity: FragmentActivity,
        onBindSuccess: () -> Unit
    ) {

        showLogin(
            activity,
            onBindSuccess,
            LoginMode.QR_CODE,
            autoShowWeChatMp = false,
            isBindWechatOnly = true,
            initialAgree = false
        )

    }

    /**
     * Opens the login sheet in password mode. initialAgree defaults to false, so the user must
     * tick the agreement unless the caller pre-ticks it.
     */
    fun showLoginEmail(
        activity: FragmentActivity,
        onLoginSuccess: () -> Unit,
        initialAgree: Boolean = false
    ) {
        showLogin(activity, onLoginSuccess, LoginMode.PASSWORD, initialAgree = initialAgree)
    }

    /**
     * Same path as showLoginEmail, but the sheet starts in register mode.
     */
    fun showRegister(
        activity: FragmentActivity,
        onLoginSuccess: () -> Unit,
        initialAgree: Boolean = false
    ) {
        showLogin(activity, onLoginSuccess, LoginMode.REGISTER, initialAgree = initialAgree)
    }

    fun showLogin(
        activity: FragmentActivity,
        onLoginSuccess: () -> Unit,
        initialMode: LoginMode = LoginMode.PASSWORD,
        autoShowWeChatMp: Boolean = false,
        isBindWechatOnly: Boolean = false,
        initialAgree: Boolean = false
    ) {
        // A finishing or destroyed activity makes the call a silent no-op, because a fragment must
        // not be shown on an activity that is going away.
        if (activity.isFinishing || activity.isDestroyed) return

        val loginDialog = AGLoginBottomSheetDialog(
            onLoginSuccess,
            initialMode,
            autoShowWeChatMp,
            isBindWechatOnly,
            initialAgree
        )
        loginDialog.showSafely(
            activity.supportFragmentManager,
            AGLoginBottomSheetDialog::class.java.simpleName
        )
    }

    /**
     * Shown with plain show() and no finishing check, unlike showLogin, so call it only while the
     * activity can still commit fragments.
     */
    fun showBindPhone(activity: FragmentActivity, onSuccess: () -> Unit) {
        AGBindPhoneBottomSheetDialog(onSuccess).show(
            activity.supportFragmentManager,
            AGBindPhoneBottomSheetDialog::class.java.simpleName
        )
    }

    fun showBindEmail(activity: FragmentActivity, onSuccess: () -> Unit) {
        AGBindEmailBottomSheetDialog(onSuccess).show(
            activity.supportFragmentManager,
            AGBindEmailBottomSheetDialog::class.java.simpleName
        )
    }

    fun showSelectPicOrVideo(
        activity: FragmentActivity,
        onVideoClick: () -> Unit,
        onImageClick: () -> Unit,
    ) {

        // A tap that follows the previous one too quickly gets a toast and returns, so two sheets
        // are not stacked.
        if (!FastClickUtils.validClick()) {
            Toaster.i(R.string.click_fast)
            return
        }

        // The video and image callbacks are passed in that order, matching the sheet's constructor
        // parameters.
        val dialog = AGChooseVideoOrImageBottomSheet(
            onVideoClick,
            onImageClick
        )
        dialog.show(
            activity.supportFragmentManager,
            AGLoginBottomSheetDialog::class.java.simpleName
        )
    }


    /**
     * Shows the sheet that links the given ThirdParty profile. onBindSuccess receives the
     * V2LoginData that the sheet hands back.
     */
    fun startBindWechat(
        activity: FragmentActivity,
        wXUserInfo: ThirdParty,
        onBindSuccess: (v2LoginData: V2LoginData) -> Unit
    ) {
        val wxBindDialog = AGBindBottomSheetDialog(
            wXUserInfo,
            onBindSuccess
        )
        wxBindDialog.show(
            activity.supportFragmentManager,
            AGBindBottomSheetDialog::class.java.simpleName
        )
    }

    /**
     * Shows a bottom sheet that asks the user to accept the privacy policy before logging in.
     * isAgree is the caller's state object, so ticking the checkbox or pressing confirm changes it
     * in place.
     */
    fun showAgreeAndLogin(
        isAgree: MutableState<Boolean>,
        onAgree: () -> Unit,
    ) {
        if (!FastClickUtils.validClick()) {
            Toaster.i(R.string.click_fast)
            return
        }
        // Only on large screens is the sheet width capped at 500 dp, converted to pixels, so it
        // does not span the whole display.
        val dialog = BottomDialog.build().apply {
            if (ScreenUtil.isLargeScreen(AGBase.mContext)) {
                setMaxWidth(ScreenUtil.dp2px(AGBase.mContext, 500))
            }
        }
        // onBind expects the inflated layout to contain a ComposeView with id compose_view, which
        // hosts the Compose content inside the DialogX sheet.
        val layoutId = R.layout.layout_compose_empoty
        dialog.setCustomView(object : OnBindView<BottomDialog>(layoutId) {
            override fun onBind(dialog: BottomDialog, v: View) {
                val composeView = v.findViewById<ComposeView>(R.id.compose_view)
                // The dialog instance given to onBind is handed to the content so that both
                // buttons can dismiss it.
                composeView.setContent {
                    composeAgreeAndLoginContent(isAgree, dialog, onAgree)
                }
            }
        }).show()
    }

    /**
     * Lays out the checkbox above two buttons of equal width, each weighted 1f and spaced 12 dp
     * apart.
     */
    @Composable
    private fun composeAgreeAndLoginContent(
        isAgree: MutableState<Boolean>,
        dialog: BottomDialog,
        onAgree: () -> Unit
    ) {
        AGThemeCompose {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // The checkbox reads and writes the same isAgree state that the confirm button
                // sets.
                PrivacyPolicyCheckbox(isAgree, false)

                Spacer(modifier = Modifier.height(14.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Declining only dismisses the sheet. isAgree keeps whatever the checkbox left
                    // it at, and onAgree is not called.
                    Button(
                        onClick = {
                            dialog.dismiss()
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colorScheme.surface,
                            contentColor = MaterialTheme.colorScheme.onSurface
                        ),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)),
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
                    ) {
                        DisagreeButtonText()
                    }
                    // Accepting forces isAgree to true before calling onAgree, so the callback
                    // already sees the agreed state, and only then closes the sheet.
                    Button(
                        onClick = {
                            isAgree.value = true
                            onAgree()
                            dialog.dismiss()
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colorScheme.primary
                        ),
                        border = null,
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
                    ) {
                        AgreeButtonText()
                    }
                }
            }
        }
    }

}
