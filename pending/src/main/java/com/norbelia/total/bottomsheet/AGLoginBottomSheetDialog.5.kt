/*
 * Builds the pieces of a login bottom sheet in Compose and routes its submit and WeChat actions to
 * a login view model. Small composables draw hint text, a password visibility icon, a capped
 * invite code field, and a button label that turns into a spinner while loading. onSubmitClick
 * checks the loading flag and the privacy agreement. It then picks the password, SMS, register or
 * forgot-password path by mode, while callers supply the state setters and a mode switcher as
 * lambdas. Each network path sets loading before its call and clears it on failure, and success
 * hands over to handleLoginSuccessWithPasswordCheck.
 */
package com.norbelia.total.bottomsheet

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.activity.ForgotPasswordActivity
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGScanUtils
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog

class AGLoginBottomSheetDialog : AGComposeBottomRightCloseSheetDialog() {

    @Composable
    private fun composeHintContent(
        value: String,
        content: @Composable () -> Unit
    ) {
        // The hint sits behind the field in the same Box and is drawn only while value is empty,
        // so it vanishes on the first typed character; content() comes last so the text field
        // paints above it.
        Box(contentAlignment = Alignment.CenterStart) {
            if (value.isEmpty()) {
                Text(
                    text = stringResource(R.string.please_input_new_password),
                    fontSize = 14.sp,
                    color = Color.Gray
                )
            }

            content()
        }
    }

    /**
     * Reads the flag and writes back its negation, so false becomes true and true becomes false.
     */
    private fun toggleFlag(state: MutableState<Boolean>) {
        writeFlag(state, !readFlag(state))
    }

    @Composable
    private fun composeVisibilityIcon(state: MutableState<Boolean>) {
        // Shows the open-eye icon when the flag reads true and the crossed-out one otherwise;
        // contentDescription is null, so the icon has no accessibility label.
        Icon(
            imageVector = if (readFlag(state)) {
                Icons.Filled.Visibility
            } else {
                Icons.Filled.VisibilityOff
            },
            contentDescription = null,
            tint = Color.Gray
        )
    }

    private fun setFlagTrue(state: MutableState<Boolean>) {
        writeFlagState(state, true)
    }

    @Composable
    private fun composeInputField(
        value: String,
        content: (String) -> Unit
    ) {
        // The decoration box gets the current value rather than nextValue, so the label hides only
        // once the trimmed text comes back through value. Example: typing "ab12cd9" passes
        // "AB12CD" to content.
        BasicTextField(
            value = value,
            onValueChange = { nextValue ->
                // Invite codes are at most six characters and upper case
                content(nextValue.take(6).uppercase())
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = MaterialTheme.colors.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            ),
            singleLine = true,
            decorationBox = { innerTextField ->
                composeInviteLabel(value, innerTextField)
            }
        )
    }

    @Composable
    private fun composeInviteLabel(
        value: String,
        content: @Composable () -> Unit
    ) {
        Box(contentAlignment = Alignment.CenterStart) {
            if (value.isEmpty()) {
                Text(
                    text = stringResource(R.string.invite_code_label),
                    fontSize = 13.sp,
                    color = Color.Gray
                )
            }
            content()
        }
    }

    private fun clearInputAndHideInvite(
        content: (String) -> Unit,
        state: MutableState<Boolean>
    ) {
        content("")
        writeFlagState(state, false)
    }

    private fun onSubmitClick(
        agreed: MutableState<Boolean>,
        loading: Boolean,
        mode: LoginMode,
        setLoading: (Boolean) -> Unit,
        account: String,
        password: String,
        onSms: (String) -> Unit,
        code: String,
        inviteHidden: Boolean,
        inviteCode: String,
        useEmail: Boolean,
        switchMode: (LoginMode) -> Unit
    ) {
        // Loading works as a double-submit guard: a tap while a request is in flight returns
        // before any check or call.
        if (loading) return
        // The agreement is checked before any mode is handled, so no request is sent without it.
        if (!agreed.value) {
            Toaster.k(getString(R.string.please_agree_privacy_policy))
            return
        }

        when (mode) {
            LoginMode.PASSWORD -> {
                // Loading stays true on success because handleLoginSuccessWithPasswordCheck takes
                // over from there; only the failure branch clears it.
                setLoading(true)
                val areaCode = agLoginViewModel.areaCode.value
                agLoginViewModel.loginByPwd(account, password, areaCode, {
                    if (isAdded) {
                        Toaster.k(getString(R.string.login_success))
                        handleLoginSuccessWithPasswordCheck()
                    }
                }, { _, message ->
                    if (isAdded) {
                        // A message containing none of the four markers goes straight to
                        // Toaster.k. Any match, such as "Password not set", opens a dialog
                        // instead.
                        setLoading(false)
                        // The server reports a missing password in several wordings
                        if (!message.contains("\u672a\u8bbe\u7f6e\u5bc6\u7801") &&
                            !message.contains("\u5c1a\u672a\u8bbe\u7f6e\u5bc6\u7801") &&
                            !message.contains("password_not_set") &&
                            !message.contains("not set")
                        ) {
                            Toaster.k(message)
                        } else {
                            // The dialog needs the host activity, so nothing is shown when there
                            // is none.
                            val context = activity
                            if (context != null) {
                                // Email accounts are offered FORGOT_PASSWORD mode and phone
                                // accounts SMS mode, both through switchMode.
                                if (useEmail) {
                                    MessageDialog.show(
                                        context.getString(R.string.set_login_password_title),
                                        context.getString(R.string.email_password_not_set_desc),
                                        context.getString(R.string.reset_password),
                                        context.getString(R.string.cancel)
                                    ).setOkButton { _, _ ->
                                        switchMode(LoginMode.FORGOT_PASSWORD)
                                        false
                                    }
                                } else {
                                    MessageDialog.show(
                                        context.getString(R.string.set_login_password_title),
                                        context.getString(R.string.password_not_set_switch_sms_desc),
                                        context.getString(R.string.sms_login),
                                        context.getString(R.string.cancel)
                                    ).setOkButton { _, _ ->
                                        switchMode(LoginMode.SMS)
                                        false
                                    }
                                }
                            }
                        }
                    }
                })
            }

            // SMS login is delegated entirely to onSms with the entered code; loading is not set
            // here, so the caller owns it.
            LoginMode.SMS -> onSms(code)

            LoginMode.REGISTER -> {
                // A hidden invite field sends an empty invite even if text remains; otherwise the
                // code is trimmed, so " AB12 " becomes "AB12".
                val invite = if (inviteHidden) "" else inviteCode.trim()
                setLoading(true)
                val areaCode = agLoginViewModel.areaCode.value
                agLoginViewModel.register(account, password, code, areaCode, invite, {
                    Toaster.k(getString(R.string.register_success))
                    // After registering, the same account, password and area code log in at once.
                    // If that login fails, loading is cleared and the mode falls back to PASSWORD
                    // so the user can retry by hand.
                    agLoginViewModel.loginByPwd(account, password, areaCode, {
                        if (isAdded) {
                            handleLoginSuccessWithPasswordCheck()
                        }
                    }, { _, _ ->
                        if (isAdded) {
                            setLoading(false)
                            switchMode(LoginMode.PASSWORD)
                        }
                    })
                }, { _, message ->
                    if (isAdded) {
                        setLoading(false)
                        Toaster.k(message)
                    }
                })
            }

            LoginMode.FORGOT_PASSWORD -> {
                // Only email accounts reset inside the sheet; the new password is then used to log
                // in straight away, with the same fallback to PASSWORD mode.
                if (useEmail) {
                    setLoading(true)
                    val areaCode = agLoginViewModel.areaCode.value
                    agLoginViewModel.forgetPasswordByEmail(account, password, code, {
                        Toaster.k(getString(R.string.reset_password_success_and_please_login))
                        agLoginViewModel.loginByPwd(account, password, areaCode, {
                            if (isAdded) {
                                handleLoginSuccessWithPasswordCheck()
                            }
                        }, { _, _ ->
                            if (isAdded) {
                                setLoading(false)
                                switchMode(LoginMode.PASSWORD)
                            }
                        })
                    }, { _, message ->
                        if (isAdded) {
                            setLoading(false)
                            Toaster.k(message)
                        }
                    })
                } else {
                    // Phone accounts reset in ForgotPasswordActivity, started from the host
                    // activity; loading is left untouched.
                    val context = activity
                    context?.startActivity(Intent(context, ForgotPasswordActivity::class.java))
                }
            }

            else -> {}
        }
    }

    @Composable
    private fun RowScope.RowLabel(loading: Boolean, text: String) {
        // While loading, a 20 dp white spinner replaces the text, so the label and the progress
        // indicator never appear together.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = COLOR_WHITE,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = text,
                color = COLOR_WHITE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    private fun saveQrCodeForWeChat(dialog: AGLoginBottomSheetDialog, state: MutableState<Bitmap?>) {
        val activity = dialog.activity
        // Runs only while the dialog has a host activity; the bitmap from readBitmap is passed
        // with that activity to AGScanUtils.saveQRCodeAndOpenWeChat.
        activity?.let {
            val bitmap = readBitmap(state)!!
            AGScanUtils.saveQRCodeAndOpenWeChat(it, bitmap)
        }
    }

    private fun loginWithWeChat(
        state: MutableState<Boolean>,
        dialog: AGLoginBottomSheetDialog,
        context: Context,
        onQrCode: (LoginMode) -> Unit
    ) {
        // The same privacy agreement gate as onSubmitClick, checked before WeChat is probed.
        if (!state.value) {
            Toaster.k(dialog.getString(R.string.please_agree_privacy_policy))
            return
        }
        // With WeChat installed, the native login runs and finishes through
        // handleLoginSuccessWithPasswordCheck; without it, onQrCode switches to QR_CODE mode.
        if (
            AGLoginUtils.isWeChatInstalled(context)
        ) {
            AGLoginUtils.loginWechatNative(context) {
                dialog.handleLoginSuccessWithPasswordCheck()
            }
        } else {
            onQrCode(LoginMode.QR_CODE)
        }
    }

}
