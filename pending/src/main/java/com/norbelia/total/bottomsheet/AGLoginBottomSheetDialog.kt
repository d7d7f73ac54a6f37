/*
 * A bottom-sheet dialog that drives sign-in by phone or email. It checks the typed account, asks
 * the login view model to send a verification code, and runs a 60-second resend countdown. It then
 * submits the phone login and finishes through a password-setup prompt before calling
 * onLoginSuccess. Both view models are scoped to the host activity, so state such as the area code
 * is shared with the activity's other fragments. A code is normally requested through
 * onSubmitClick before submitLogin sends it back as verifyCode.
 */
package com.norbelia.total.bottomsheet

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGThirtyViewModel
import com.hjq.toast.Toaster

class AGLoginBottomSheetDialog(
    private val onLoginSuccess: () -> Unit,
    private val initialLoginMode: LoginMode,
    private val autoShowWeChatMp: Boolean,
    private val isBindWechatOnly: Boolean,
    private val initialAgree: Boolean,
) : AGComposeBottomRightCloseSheetDialog() {

    private var loginSuccessHandled = false

    /**
     * Scoped to the activity, so this view model outlives the dialog and is shared with anything
     * else in that activity.
     */
    val agLoginViewModel: AGLoginViewModel by activityViewModels()

    private val mWechatViewModel: AGThirtyViewModel by activityViewModels()

    // Asks the user to set a password if needed; falls back to the success callback when the activity is gone.
    private fun promptPasswordThenCompleteLogin(activity: FragmentActivity?) {
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            AGLoginUtils.promptSetPasswordIfNeeded(activity) {
                onLoginSuccess()
            }
            // Returning here keeps onLoginSuccess from running twice, because the prompt's
            // callback already calls it.
            return
        }
        onLoginSuccess()
    }

    /**
     * Sends a code only when privacy is agreed and the input passes basic checks. onSetSecond gets
     * each remaining second and finally 0, which lets the caller re-enable its send button.
     */
    private fun onSubmitClick(
        privacyCheckedState: MutableState<Boolean>,
        currentInput: String,
        isEmail: Boolean,
        mode: LoginMode,
        loginPhoneRequester: FocusRequester,
        controller: SoftwareKeyboardController?,
        onSetSecond: (Int) -> Unit,
        onCodeChannel: (String) -> Unit,
        testBackMode: Boolean,
    ) {
        if (privacyCheckedState.value) {
            if (currentInput.isEmpty()) {
                Toaster.i(if (isEmail) R.string.please_input_your_email else R.string.please_input_your_phone)
            } else {
                if (isEmail) {
                    if (!currentInput.contains(".") || currentInput.length < 5) {
                        Toaster.i(R.string.please_input_your_email)
                    } else {
                        // Email has no login action, so every mode except FORGOT_PASSWORD asks for
                        // a register code.
                        val emailAction = when (mode) {
                            LoginMode.FORGOT_PASSWORD -> "reset"
                            else -> "register"
                        }
                        agLoginViewModel.sendEmailCode(currentInput, emailAction, {
                            loginPhoneRequester.requestFocus()
                            controller?.show()
                            Toaster.k(getString(R.string.send_email_code_success))
                            agLoginViewModel.countDownCoroutines(60, { second -> onSetSecond(second) }) {
                                onSetSecond(0)
                            }
                        }, { code, msg -> Toaster.k(msg) })
                    }
                } else {
                    // Phone numbers need more than 6 characters: "123456" is rejected and
                    // "1234567" is accepted.
                    if (currentInput.length <= 6) {
                        Toaster.i(R.string.please_input_your_phone)
                    } else {
                        val codeAction = when (mode) {
                            LoginMode.FORGOT_PASSWORD -> "reset"
                            LoginMode.REGISTER -> "register"
                            else -> "login"
                        }
                        // The server may deliver the code over a channel other than SMS. The
                        // channel is passed up so the UI can adapt, and "wechat_mp" switches the
                        // toast text.
                        agLoginViewModel.sendPhoneCodePriorityWeChat(currentInput, agLoginViewModel.areaCode.value, codeAction, testBackMode, { channel, msg ->
                            onCodeChannel(channel)
                            loginPhoneRequester.requestFocus()
                            controller?.show()
                            Toaster.k(
                                getString(if (channel == "wechat_mp") R.string.wechat_code_sent_to_mp_notice else R.string.send_sms_success)
                            )

                            agLoginViewModel.countDownCoroutines(60, { second -> onSetSecond(second) }) {
                                onSetSecond(0)
                            }
                        }, { code, msg -> Toaster.k(msg) })
                    }
                }
            }
        } else {
            Toaster.k(getString(R.string.please_agree_privacy_policy))
        }
    }

    private fun passWeChatCheck(
        isEmail: Boolean,
        mode: LoginMode,
        ctx: Context,
        onPass: (Boolean) -> Unit,
    ) {
        // Redirection happens only for phone input outside REGISTER and only when WeChat is
        // installed. onPass gets the negation, so email input always yields true.
        val shouldRedirectToWeChat = !isEmail && mode != LoginMode.REGISTER && AGLoginUtils.isWeChatInstalled(ctx)
        onPass(!shouldRedirectToWeChat)
    }

    private fun openWeChatOrCopyMpName(ctx: Context) {
        // When WeChat cannot be opened, the account name is copied instead so the user can search
        // for it by hand.
        if (!AGLoginUtils.openWeChatApp(ctx)) {
            CopyTextUtils.copyTextToBoard(ctx, ctx.getString(R.string.wechat_mp_account_name))
            Toaster.i(R.string.copy_mp_name_success)
        }
    }

    private fun submitLogin(
        isEmail: Boolean,
        privacyCheckedState: MutableState<Boolean>,
        currentInput: String,
        isWeChatLoginWaiting: Boolean,
        shouldUseWeChat: Boolean,
        testCode: String,
        onLoadingState: (Boolean) -> Unit,
        verifyCode: String,
    ) {
        // If any condition fails, this returns without feedback. The waiting flag stops a second
        // submit while a WeChat login is still pending.
        if (!isEmail && privacyCheckedState.value && currentInput.length > 6 && !isWeChatLoginWaiting) {
            // With WeChat the password is sent empty; otherwise the trimmed testCode is used.
            val loginPwd = if (shouldUseWeChat) "" else testCode.trim()
            onLoadingState(true)
            agLoginViewModel.login(currentInput, verifyCode, agLoginViewModel.areaCode.value, loginPwd, {
                // Callbacks can arrive after the dialog is detached, and getString would then
                // throw. This check drops those late results.
                if (isAdded) {
                    Toaster.k(getString(R.string.login_success))
                    handleLoginSuccessWithPasswordCheck()
                }
            }, { code, msg: String ->
                if (isAdded) {
                    Toaster.k(msg)
                    // Loading is cleared only on failure; on success it stays on while the
                    // completion flow runs.
                    onLoadingState(false)
                }
            })
        }
    }
}
