/*
 * A bottom-sheet dialog that drives sign-in by phone or email. It checks the typed account, asks
 * the login view model to send a verification code, and runs a 60-second resend countdown. It then
 * submits the phone login and finishes through a password-setup prompt before calling
 * onLoginSuccess. Both view models are scoped to the host activity, so state such as the area code
 * is shared with the activity's other fragments. A code is normally requested through
 * onSubmitClick before submitLogin sends it back as verifyCode.
 *
 * Draws parts of a login bottom sheet in Compose: a hint row shown after a verification code is
 * sent, and a lazy-list helper that puts the whole login form into the list. The hint picks one of
 * three layouts from the loginType string and, in its fallback, from the LoginMode. It holds no
 * state of its own and reports taps only through the callbacks it is given. loginFormItems passes
 * its thirty arguments unchanged to LoginFormItem, so the caller owns the form state and the
 * callbacks that the form and the hint share.
 *
 * Renders the body of a login bottom sheet in Compose, switching by a LoginMode value among
 * password, SMS code, registration, password-reset and WeChat QR-code layouts. The function keeps
 * no state of its own. Every text value, flag and counter arrives as a parameter, and every edit
 * leaves through a callback or a write to a passed MutableState, so the caller owns the current
 * mode and the field contents. There are two layouts: a form branch for every mode except QR_CODE,
 * and a QR branch that reads the bitmap and status states and writes only the retry counter. The
 * enclosing dialog, reached through agLoginBottomSheetDialog, supplies the region picker, the
 * WeChat actions, the QR refresh and its isBindWechatOnly flag.
 *
 * Builds the input parts of a Compose login bottom sheet: numeric code fields, password and
 * confirm-password fields that can be masked or shown, and send labels that switch to a seconds
 * countdown. None of the fields holds its own text. The caller owns each value and gets edits
 * through a callback, and the code fields strip edits down to digits before passing them on.
 * Masking and the countdown are read from MutableState objects the caller owns. One state object
 * can therefore drive a field, its icon and its toggle together. Each decoration shows a grey hint
 * behind the inner text while the value is empty.
 *
 * Builds the pieces of a login bottom sheet in Compose and routes its submit and WeChat actions to
 * a login view model. Small composables draw hint text, a password visibility icon, a capped
 * invite code field, and a button label that turns into a spinner while loading. onSubmitClick
 * checks the loading flag and the privacy agreement. It then picks the password, SMS, register or
 * forgot-password path by mode, while callers supply the state setters and a mode switcher as
 * lambdas. Each network path sets loading before its call and clears it on failure, and success
 * hands over to handleLoginSuccessWithPasswordCheck.
 *
 * Shows a login form as a bottom sheet dialog built with Compose, with a result callback and
 * options for the starting login mode and the initial agreement state. All form state lives in
 * remembered Compose state inside `bottomContent`. The callbacks defined there hand that state to
 * helper functions, and the list of items is drawn in a height-limited `LazyColumn`. Country data
 * is set up in `onCreate` and released in `onDestroy`. On success, the guarded handler dismisses
 * the sheet first, then runs the password prompt, which ends by calling `onLoginSuccess`.
 *
 * Builds two button captions for the login sheet: a bold white switch-to-login label, and a row
 * pairing the WeChat icon with a green save-QR prompt. Both need a RowScope receiver, so callers
 * place them inside a row content lambda such as a Button's.
 */
package com.norbelia.total.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels

import com.norbelia.total.R
import com.norbelia.total.activity.ForgotPasswordActivity
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.ui.AG_COLOR_MAIN
import com.norbelia.total.ui.COLOR_3D659F
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGScanUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGThirtyViewModel

import com.hjq.toast.Toaster

import com.kongzue.dialogx.dialogs.MessageDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

import unnamed.PrivacyPolicyCheckbox

/**
 * The constructor values only seed state: `initialLoginMode` becomes the first `loginMode` and
 * `initialAgree` becomes the first value of `agreed`; later changes live in Compose state.
 * AGBottomDialogUtils.showLogin passes all five in this order.
 *
 * Bottom-sheet dialog whose content item reads isBindWechatOnly back through the
 * agLoginBottomSheetDialog parameter. When the flag is true, the QR panel uses the bind wording
 * and leaves out both ways back to password login, so this item offers no exit from the QR layout.
 */
class AGLoginBottomSheetDialog(
    /**
     * 登录成功之后回调
     */
    val onLoginSuccess: () -> Unit = {},
    val initialLoginMode: LoginMode = LoginMode.PASSWORD,
    val autoShowWeChatMp: Boolean = false,
    isBindWechatOnly: Boolean = false,
    val initialAgree: Boolean = false,
) : AGComposeBottomRightCloseSheetDialog() {

    // Set once and never reset, so a second success report on the same instance returns early
    // without dismissing or prompting again.
    private var loginSuccessHandled = false

    /**
     * Scoped to the activity, so this view model outlives the dialog and is shared with anything
     * else in that activity.
     */
    // onCreate uses it first for `initCountry`, and `onDestroy` calls `releaseCountry` on the same
    // instance.
    val agLoginViewModel: AGLoginViewModel by activityViewModels()

    val mWechatViewModel: AGThirtyViewModel by activityViewModels()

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
                            if (isAdded) {
                                loginPhoneRequester.requestFocus()
                                controller?.show()
                                Toaster.k(getString(R.string.send_email_code_success))
                                agLoginViewModel.countDownCoroutines(60, { second -> onSetSecond(second) }) {
                                    onSetSecond(0)
                                }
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
                            if (isAdded) {
                                onCodeChannel(channel)
                                loginPhoneRequester.requestFocus()
                                controller?.show()
                                Toaster.k(
                                    getString(if (channel == "wechat_mp") R.string.wechat_code_sent_to_mp_notice else R.string.send_sms_success)
                                )

                                agLoginViewModel.countDownCoroutines(60, { second -> onSetSecond(second) }) {
                                    onSetSecond(0)
                                }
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

    // each one is wrapped in `remember`.
    override val bottomContent: @Composable ColumnScope.() -> Unit
        get() = {
            val passwordVisible = remember { mutableStateOf(false) }
            Column {
                // The block has no keys, so the stored phone or e-mail is read once when the
                // content enters composition; later changes to the stored values don't reach this
                // field.
                val (account, onAccountChange) = remember {
                    val loginPhone = AGV2UserUtils.loginPhone
                    // Fall back to the stored e-mail when no phone number is saved
                    mutableStateOf(if (loginPhone.isEmpty()) AGV2UserUtils.loginEmail else loginPhone)
                }
                val isEmail = account.contains("@")
                val (countdown, setCountdown) = remember { mutableStateOf(0) }
                val (code, onCodeChange) = remember { mutableStateOf("") }
                val (password, setPassword) = remember { mutableStateOf("") }
                val (confirmPassword, setConfirmPassword) = remember { mutableStateOf("") }
                val (loginMode, setLoginMode) = remember { mutableStateOf(initialLoginMode) }
                val qrBitmap = remember { mutableStateOf<Bitmap?>(null) }
                val qrStatus = remember { mutableStateOf("loading") }
                val qrTicket = remember { mutableStateOf("") }
                // This counter is one of the `LaunchedEffect` keys below, so raising it reruns the
                // QR load even if the mode and agreement are unchanged.
                val qrRefreshCount = remember { mutableStateOf(0) }
                val scope = rememberCoroutineScope()
                val (loading, setLoading) = remember { mutableStateOf(false) }
                val (inputText, setInputText) = remember { mutableStateOf("") }
                val isNotAnGuo = remember { !UmUtils.isAnGuo() }
                val showMore = remember { mutableStateOf(false) }
                val context = LocalContext.current
                val accountFocusRequester = remember { FocusRequester() }
                val keyboardController = LocalSoftwareKeyboardController.current
                val codeFocusRequester = remember { FocusRequester() }
                val agreed = remember { mutableStateOf(initialAgree) }

                // A change to any key cancels the running block and starts it again; for example,
                // switching `agreed` from false to true triggers a fresh `loadQrCode` call.
                LaunchedEffect(loginMode, qrRefreshCount.value, agreed.value) {
                    loadQrCode(loginMode, agreed, qrStatus, qrBitmap, scope, qrTicket)
                }

                // The `Boolean` passed by the caller is forwarded as the last argument to
                // `onSubmitClick`, the code request.
                val onSendCode: (Boolean) -> Unit = {
                    onSubmitClick(
                        agreed, account, isEmail, loginMode, codeFocusRequester,
                        keyboardController, setCountdown, onCodeChange, it
                    )
                }
                val onPrimaryAction = {
                    passWeChatCheck(isEmail, loginMode, context, onSendCode)
                }
                val onSecondaryAction = {
                    openWeChatOrCopyMpName(context)
                }
                val onSubmit: (String) -> Unit = {
                    submitLogin(
                        loading, agreed, account, isEmail, isNotAnGuo, inputText,
                        setLoading, it
                    )
                }
                val accountFields = @Composable {
                    CodeSentHint(
                        isEmail, code, countdown, loginMode, onSecondaryAction, onSendCode,
                        onAccountChange, onCodeChange, keyboardController, accountFocusRequester
                    )
                }

                // Capping the height at 400 dp makes long content scroll inside the sheet instead
                // of making the sheet taller.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                ) {
                    loginListItems(
                        loginMode, setLoginMode, isEmail, accountFields, isNotAnGuo, inputText, agreed,
                        account, loading, confirmPassword, password, setLoading, onSubmit, qrBitmap,
                        qrStatus, qrRefreshCount, onAccountChange, onCodeChange, accountFocusRequester,
                        codeFocusRequester, setConfirmPassword, passwordVisible, countdown,
                        onPrimaryAction, setPassword, code, showMore, setInputText, context
                    )
                }

                // With `Unit` as its key, this runs once when the content first enters composition
                // and isn't rerun on recomposition.
                LaunchedEffect(Unit) {
                    onBottomContentLaunched()
                }
            }
        }

    /**
     * Also called by WeChatScanPoller, so it is not private.
     */
    fun handleLoginSuccessWithPasswordCheck() {
        if (loginSuccessHandled) {
            return
        }
        loginSuccessHandled = true
        // The activity is read before dismissing, so the reference is still held for the delayed
        // prompt after the dialog closes.
        val context = activity
        // The dialog is dismissed only while it is attached; `dismissAllowingStateLoss` also
        // avoids an exception if the host has already saved its state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }

        // Show the password prompt after a short delay so the dismissal can finish first.
        val decor = context?.window?.decorView
        if (decor != null) {
            // The 350 ms delay is posted on the activity's decor view, so it runs on the main
            // thread.
            decor.postDelayed({
                AGLoginUtils.promptSetPasswordIfNeeded(context) {
                    onLoginSuccess()
                }
            }, 350)
        } else {
            // With no decor view, the prompt runs at once, and `context` may be null here.
            AGLoginUtils.promptSetPasswordIfNeeded(context) {
                onLoginSuccess()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        agLoginViewModel.initCountry(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // `ADJUST_PAN` shifts the window so the focused field stays above the keyboard instead of
        // the dialog being resized.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with `initCountry` in `onCreate`, so country setup and release both follow
        // the fragment's lifecycle.
        agLoginViewModel.releaseCountry()
    }

    /* 验证码发送后的提示：按登录方式显示微信公众号提示、短信提示或微信优先提示 */
    @Composable
    private fun CodeSentHint(
        hidden: Boolean,
        loginType: String,
        remainingSeconds: Int,
        mode: LoginMode,
        onOpenWechat: () -> Unit,
        onForceSms: (Boolean) -> Unit,
        onUsernameOrPhoneChange: (String) -> Unit,
        onCodeOrPasswordChange: (String) -> Unit,
        keyboardController: SoftwareKeyboardController?,
        focusRequester: FocusRequester,
    ) {
        // When hidden is true nothing is emitted, not even the leading spacer, so the hint takes
        // up no height.
        if (!hidden) {
            Spacer(Modifier.height(8.dp))
            // loginType must match the literals "wechat_mp" or "sms" exactly; any other value,
            // including an empty string, goes to the last branch, whose output depends on mode.
            if (loginType == "wechat_mp") {
                /* 微信公众号验证码已发送提示 */
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = COLOR_579647.copy(alpha = 0.1f),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(
                            width = 0.8.dp,
                            color = COLOR_579647.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives this inner row all the width left over, so the open-WeChat
                    // action on the right keeps its natural width and the short tip is the part
                    // that shrinks.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // contentDescription is null, so accessibility services treat the icon as
                        // decorative and skip it.
                        Image(
                            painter = painterResource(id = R.mipmap.wechat),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = stringResource(R.string.wechat_code_sent_short_tip),
                            color = COLOR_579647,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.wechat_mp_code_open_wechat),
                        color = COLOR_579647,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable {
                            // The hint only reports the tap; what opening WeChat does is up to the
                            // caller's onOpenWechat.
                            onOpenWechat()
                        },
                    )
                }

                /* 强制短信登录按钮：剩余秒数 <= 50 时显示 */
                if (remainingSeconds <= 50) {
                    // This block appears only when remainingSeconds <= 50: a value of 51 hides it,
                    // while 50, 0 or a negative value shows it. If the caller counts down from 60,
                    // the link appears after 10 seconds.
                    Spacer(Modifier.height(6.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        Text(
                            text = stringResource(R.string.switch_to_force_sms_btn),
                            color = COLOR_3D659F,
                            fontSize = 12.sp,
                            modifier = Modifier.clickable {
                                // The hint only ever passes true, so it can switch force-SMS on
                                // but never off; turning it back off is the caller's job.
                                onForceSms(true)
                            },
                        )
                    }
                }
            } else if (loginType == "sms") {
                /* 短信验证码已发送提示 */
                val accentColor = if (MaterialTheme.colors.isLight) COLOR_3D659F else Color(0xFF64B5F6)
                // accentColor depends on the theme: light themes use COLOR_3D659F and dark themes
                // use a fixed lighter blue. The background uses it at 12% alpha, the border at
                // 35%, and the icon and texts at full strength.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = accentColor.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .border(
                            width = 0.8.dp,
                            color = accentColor.copy(alpha = 0.35f),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon is tinted with the same accent as the text, so both follow the
                        // theme switch together. It has no content description.
                        Icon(
                            imageVector = Icons.Filled.Sms,
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = accentColor,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = stringResource(R.string.sms_code_sent_short_tip),
                            color = accentColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }

                /* 改用邮箱登录：清空输入并聚焦、弹出键盘 */
                Spacer(Modifier.height(6.dp))
                // The row is aligned to the end, so the email link sits at the right edge under
                // the SMS hint, 4dp in from the border.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.try_email_login_hint),
                        color = accentColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable {
                            // Both fields are cleared before focus moves, so the user starts
                            // typing an email into an empty field. If keyboardController is null,
                            // focus still moves but the keyboard is not shown. Compose's
                            // requestFocus throws if focusRequester is not attached to a focusable
                            // in the composition.
                            onUsernameOrPhoneChange("")
                            onCodeOrPasswordChange("")
                            focusRequester.requestFocus()
                            keyboardController?.show()
                        },
                    )
                }
            } else {
                /* 微信优先接收验证码提示（短信登录与注册不显示） */
                if (mode != LoginMode.SMS && mode != LoginMode.REGISTER) {
                    // In SMS or REGISTER mode with a loginType other than the two literals, this
                    // branch draws nothing, so the hint shows only the 8dp spacer.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // This icon and the text beside it use fixed colours and sizes (14dp,
                        // 11sp). Unlike the SMS branch, they do not read the theme.
                        Icon(
                            imageVector = Icons.Filled.Sms,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = Color.Black,
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = stringResource(R.string.wechat_priority_code_hint),
                            color = Color.Black,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
        }
    }

    // One item of the bottom content: the title row, the fields and buttons of the
    // current login mode, or the WeChat QR-code panel.
    @Composable
    private fun LazyItemScope.bottomContentItem(
        loginMode: LoginMode,
        agLoginBottomSheetDialog: AGLoginBottomSheetDialog,
        onLoginModeChange: (LoginMode) -> Unit,
        isEmailMode: Boolean,
        areaCodeContent: @Composable () -> Unit,
        hideInviteCode: Boolean,
        inviteCode: String,
        isAgreePrivacyPolicy: MutableState<Boolean>,
        inputText: String,
        isLoading: Boolean,
        passwordText: String,
        smsCodeText: String,
        loginWithPassword: (String) -> Unit,
        loginWithSms: (String) -> Unit,
        qrCodeBitmap: MutableState<Bitmap?>,
        qrCodeStatus: MutableState<String>,
        qrCodeRetryKey: MutableState<Int>,
        inputTextChange: (String) -> Unit,
        onInputValueChange: (String) -> Unit,
        focusRequester: FocusRequester,
        secondaryFocusRequester: FocusRequester,
        passwordTextChange: (String) -> Unit,
        pwVisibility: MutableState<Boolean>,
        countdownSeconds: Int,
        onSendSmsCode: () -> Unit,
        smsCodeTextChange: (String) -> Unit,
        areaCode: String,
        isInviteShow: MutableState<Boolean>,
        inviteCodeChange: (String) -> Unit,
        context: Context
    ) {
        // Every mode except QR_CODE shares this form layout: header, account field, mode-specific
        // fields, optional invite code, privacy checkbox, submit button and WeChat shortcuts.
        // QR_CODE takes the else branch at the bottom, which draws none of these.
        if (loginMode != LoginMode.QR_CODE) {
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Title chosen by mode and account type. SMS ignores isEmailMode. For example,
                // REGISTER shows email_register when isEmailMode is true and register_title when
                // it is false. The QR_CODE arm cannot be reached inside this branch, but the when
                // must cover the whole enum.
                Text(text = stringResource(id = when (loginMode) {
                    LoginMode.FORGOT_PASSWORD -> R.string.reset_password
                    LoginMode.REGISTER -> if (isEmailMode) R.string.email_register else R.string.register_title
                    LoginMode.PASSWORD -> if (isEmailMode) R.string.email_login else R.string.password_login
                    LoginMode.SMS -> R.string.wechat_priority_code_login
                    LoginMode.QR_CODE -> R.string.login
                }), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colors.onSurface)
                // The link at the right of the header moves between the two groups of modes. Reset
                // and register lead back to PASSWORD, while password and SMS lead to REGISTER. An
                // empty string means no link, which the isNotEmpty check below relies on.
                val switchText = when (loginMode) {
                    LoginMode.FORGOT_PASSWORD, LoginMode.REGISTER -> stringResource(R.string.switch_to_login)
                    LoginMode.PASSWORD, LoginMode.SMS -> stringResource(R.string.register_new_account)
                    LoginMode.QR_CODE -> ""
                }
                if (switchText.isNotEmpty()) {
                    Text(
                        text = switchText,
                        modifier = Modifier.clickable {
                            if (loginMode == LoginMode.FORGOT_PASSWORD || loginMode == LoginMode.REGISTER) {
                                onLoginModeChange(LoginMode.PASSWORD)
                            } else {
                                onLoginModeChange(LoginMode.REGISTER)
                            }
                        },
                        color = COLOR_3D659F,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // Subtitle under the title. In phone mode, FORGOT_PASSWORD reuses the reset_password
            // string instead of a separate subtitle. An empty result, which only QR_CODE produces,
            // suppresses the Text.
            val subtitle = when (loginMode) {
                LoginMode.FORGOT_PASSWORD -> stringResource(if (isEmailMode) R.string.email_reset_subtitle else R.string.reset_password)
                LoginMode.REGISTER -> stringResource(if (isEmailMode) R.string.email_register_subtitle else R.string.register_subtitle)
                LoginMode.PASSWORD -> stringResource(if (isEmailMode) R.string.email_login_subtitle else R.string.password_login_subtitle)
                LoginMode.SMS -> stringResource(R.string.wechat_priority_code_subtitle)
                LoginMode.QR_CODE -> ""
            }
            if (subtitle.isNotEmpty()) {
                Text(text = subtitle, color = Color.Gray, fontSize = 12.sp)
            }
            Spacer(Modifier.height(18.dp))
            // Account field row, shown in every form mode. Its background switches on
            // MaterialTheme.colors.isLight, and the same light/dark pair is repeated for the code,
            // password and invite rows below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(
                        color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(
                            0xFF26282B
                        ),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Phone mode puts a tappable area-code chip in front of the field, and tapping it
                // calls openRegionCode on the dialog. Email mode has no area code, so the chip and
                // its trailing spacer are left out and the field takes the whole row.
                if (!isEmailMode) {
                    Row(
                        modifier = Modifier
                            .clickable { agLoginBottomSheetDialog.openRegionCode() }
                            .background(
                                if (MaterialTheme.colors.isLight) Color.White else Color(0xFF333538),
                                RoundedCornerShape(8.dp)
                            )
                            .border(
                                1.dp,
                                if (MaterialTheme.colors.isLight) Color(0xFFE2E4E8) else Color(0xFF404245),
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The chip text comes from the dialog's agLoginViewModel.areaCode, not
                        // from the areaCode parameter, with a plus sign in front, so a value of 44
                        // shows as +44.
                        Text(
                            text = "+" + agLoginBottomSheetDialog.agLoginViewModel.areaCode.value,
                            color = MaterialTheme.colors.onSurface,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.Filled.ChevronRight, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Gray)
                    }
                    Spacer(Modifier.width(10.dp))
                }
                // The container receives the placeholder, a weight of 1 so it fills whatever the
                // chip and clear icon leave, and the current text. The BasicTextField inside is
                // its content.
                AGPrivacySafeTextFieldContainer(
                    stringResource(id = R.string.please_input_phone_or_email),
                    Modifier.weight(1f),
                    inputText
                ) {
                    // Edits go out through onInputValueChange. focusRequester lets the caller move
                    // focus to this field, and this is the only place it is attached.
                    BasicTextField(
                        value = inputText,
                        onValueChange = onInputValueChange,
                        modifier = Modifier.focusRequester(focusRequester),
                        singleLine = true
                    )
                }
                // The clear icon shows only while there is text. It empties the field through
                // inputTextChange, a different callback from the one the field itself uses for
                // edits.
                if (inputText.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        modifier = Modifier
                            .size(18.dp)
                            .clickable { inputTextChange("") },
                        tint = Color.Gray
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Exactly one of the following branches draws the mode-specific fields.
            // secondaryFocusRequester sits on the password field in PASSWORD mode and on the code
            // field in SMS, REGISTER and FORGOT_PASSWORD, so only one composable holds it at any
            // time.
            if (loginMode == LoginMode.PASSWORD) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(0xFF26282B),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Unlike the account and code containers, this one is given no current-text
                    // argument.
                    AGPrivacySafeTextFieldContainer(
                        stringResource(id = R.string.please_input_your_password),
                        Modifier.weight(1f)
                    ) {
                        // The password is masked unless pwVisibility is true.
                        BasicTextField(
                            value = passwordText,
                            onValueChange = passwordTextChange,
                            modifier = Modifier.focusRequester(secondaryFocusRequester),
                            singleLine = true,
                            visualTransformation = if (pwVisibility.value) VisualTransformation.None else PasswordVisualTransformation()
                        )
                    }
                    // Tapping flips both the masking and the eye icon. pwVisibility is a passed
                    // MutableState that the REGISTER and FORGOT_PASSWORD password fields also
                    // read, so the choice carries across mode switches while the caller keeps the
                    // same state.
                    IconButton(onClick = { pwVisibility.value = !pwVisibility.value }) {
                        Icon(
                            imageVector = if (pwVisibility.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = null,
                            tint = Color.Gray
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Links under the password field. In phone mode the SMS-code link and the forgot
                // link sit at opposite ends. In email mode only the forgot link shows, pushed to
                // the end.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    horizontalArrangement = if (!isEmailMode) Arrangement.SpaceBetween else Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (!isEmailMode) {
                        Text(
                            text = stringResource(R.string.wechat_priority_code_login),
                            modifier = Modifier.clickable { onLoginModeChange(LoginMode.SMS) },
                            color = COLOR_3D659F,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Text(
                        text = stringResource(R.string.forgot_password_question),
                        modifier = Modifier.clickable {
                            // Email accounts cannot reset from here. The tap shows a short Toast
                            // built from the dialog's own context and string instead of switching
                            // to FORGOT_PASSWORD.
                            if (isEmailMode) {
                                Toast.makeText(
                                    agLoginBottomSheetDialog.requireContext(),
                                    agLoginBottomSheetDialog.getString(R.string.email_forgot_password_ios_only),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                onLoginModeChange(LoginMode.FORGOT_PASSWORD)
                            }
                        },
                        color = COLOR_3D659F,
                        fontSize = 12.sp
                    )
                }
            } else if (loginMode == LoginMode.SMS) {
                // SMS mode puts a code field and a send button in one row, the same arrangement
                // REGISTER and FORGOT_PASSWORD use.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(0xFF26282B),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AGPrivacySafeTextFieldContainer(
                        stringResource(id = R.string.please_input_verity_code),
                        Modifier.weight(1f),
                        smsCodeText
                    ) {
                        // Only this code field wires a keyboard Done action, which calls
                        // loginWithSms with the current code text.
                        BasicTextField(
                            value = smsCodeText,
                            onValueChange = smsCodeTextChange,
                            modifier = Modifier.focusRequester(secondaryFocusRequester),
                            singleLine = true,
                            keyboardActions = KeyboardActions(onDone = { loginWithSms(smsCodeText) })
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    // The send button is enabled only when countdownSeconds is exactly 0. This
                    // item reads the countdown but never changes it. While the countdown is
                    // positive, the label shows the remaining seconds, so 30 appears as 30s on the
                    // half-alpha disabled background.
                    Button(
                        onClick = onSendSmsCode,
                        modifier = Modifier.height(36.dp),
                        enabled = countdownSeconds == 0,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = COLOR_579647,
                            disabledBackgroundColor = COLOR_579647.copy(alpha = 0.5f)
                        ),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                    ) {
                        Text(text = if (countdownSeconds > 0) countdownSeconds.toString() + "s" else stringResource(R.string.agree_send), fontSize = 13.sp)
                    }
                }
                // areaCodeContent is placed below the code row in SMS, REGISTER and
                // FORGOT_PASSWORD, but never in PASSWORD mode. What it draws is decided by the
                // caller.
                areaCodeContent()
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.password_login),
                        modifier = Modifier.clickable { onLoginModeChange(LoginMode.PASSWORD) },
                        color = COLOR_3D659F,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            } else if (loginMode == LoginMode.REGISTER) {
                // REGISTER asks for a code first and then a password. Its password field has no
                // focus requester, because secondaryFocusRequester is already on the code field.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(0xFF26282B),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AGPrivacySafeTextFieldContainer(
                        stringResource(id = R.string.please_input_verity_code),
                        Modifier.weight(1f),
                        smsCodeText
                    ) {
                        BasicTextField(
                            value = smsCodeText,
                            onValueChange = smsCodeTextChange,
                            modifier = Modifier.focusRequester(secondaryFocusRequester),
                            singleLine = true
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Button(
                        onClick = onSendSmsCode,
                        modifier = Modifier.height(36.dp),
                        enabled = countdownSeconds == 0,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = COLOR_579647,
                            disabledBackgroundColor = COLOR_579647.copy(alpha = 0.5f)
                        ),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                    ) {
                        Text(text = if (countdownSeconds > 0) countdownSeconds.toString() + "s" else stringResource(R.string.agree_send), fontSize = 13.sp)
                    }
                }
                areaCodeContent()
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(0xFF26282B),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AGPrivacySafeTextFieldContainer(
                        stringResource(id = R.string.please_set_password),
                        Modifier.weight(1f)
                    ) {
                        BasicTextField(
                            value = passwordText,
                            onValueChange = passwordTextChange,
                            singleLine = true,
                            visualTransformation = if (pwVisibility.value) VisualTransformation.None else PasswordVisualTransformation()
                        )
                    }
                    // This toggle writes the same pwVisibility state as the PASSWORD-mode toggle.
                    IconButton(onClick = { pwVisibility.value = !pwVisibility.value }) {
                        Icon(
                            imageVector = if (pwVisibility.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = null,
                            tint = Color.Gray
                        )
                    }
                }
            } else if (loginMode == LoginMode.FORGOT_PASSWORD) {
                // FORGOT_PASSWORD repeats the REGISTER layout with different placeholders: a code
                // field with a send button, the area-code slot, then the new password field.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(0xFF26282B),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AGPrivacySafeTextFieldContainer(
                        stringResource(id = R.string.please_input_verity_code),
                        Modifier.weight(1f),
                        smsCodeText
                    ) {
                        BasicTextField(
                            value = smsCodeText,
                            onValueChange = smsCodeTextChange,
                            modifier = Modifier.focusRequester(secondaryFocusRequester),
                            singleLine = true
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Button(
                        onClick = onSendSmsCode,
                        modifier = Modifier.height(36.dp),
                        enabled = countdownSeconds == 0,
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = COLOR_579647,
                            disabledBackgroundColor = COLOR_579647.copy(alpha = 0.5f)
                        ),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                    ) {
                        Text(text = if (countdownSeconds > 0) countdownSeconds.toString() + "s" else stringResource(R.string.agree_send), fontSize = 13.sp)
                    }
                }
                areaCodeContent()
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(0xFF26282B),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AGPrivacySafeTextFieldContainer(
                        stringResource(id = R.string.please_input_new_password),
                        Modifier.weight(1f)
                    ) {
                        BasicTextField(
                            value = passwordText,
                            onValueChange = passwordTextChange,
                            singleLine = true,
                            visualTransformation = if (pwVisibility.value) VisualTransformation.None else PasswordVisualTransformation()
                        )
                    }
                    IconButton(onClick = { pwVisibility.value = !pwVisibility.value }) {
                        Icon(
                            imageVector = if (pwVisibility.value) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = null,
                            tint = Color.Gray
                        )
                    }
                }
            }
            // The invite code is offered only when registering or logging in by SMS, and never
            // when hideInviteCode is true.
            if (!hideInviteCode && (loginMode == LoginMode.REGISTER || loginMode == LoginMode.SMS)) {
                Spacer(Modifier.height(12.dp))
                // The field stays collapsed to a link only while it has never been opened and
                // holds no text. A non-empty inviteCode keeps the field visible even when
                // isInviteShow is false.
                if (!isInviteShow.value && inviteCode.isEmpty()) {
                    // The link colour follows the theme: COLOR_3D659F in light mode and a separate
                    // colour in dark mode.
                    val linkColor = if (MaterialTheme.colors.isLight) COLOR_3D659F else Color(0xFF64B5F6)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "+ " + stringResource(R.string.invite_code_label),
                            modifier = Modifier.clickable { isInviteShow.value = true },
                            color = linkColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                } else {
                    // The expanded invite row is slightly shorter than the other fields, and its
                    // text field has no focus requester.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .background(
                                color = if (MaterialTheme.colors.isLight) Color(0xFFF7F8FA) else Color(
                                    0xFF26282B
                                ),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AGPrivacySafeTextFieldContainer(
                            stringResource(id = R.string.invite_code_label),
                            Modifier.weight(1f),
                            inviteCode
                        ) {
                            BasicTextField(
                                value = inviteCode,
                                onValueChange = inviteCodeChange,
                                singleLine = true
                            )
                        }
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp).clickable {
                                // Closing clears the code and collapses the field. Both steps are
                                // needed, because text left in inviteCode would keep the field
                                // open.
                                inviteCodeChange("")
                                isInviteShow.value = false
                            },
                            tint = Color.Gray
                        )
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            // The checkbox receives the isAgreePrivacyPolicy state. The submit button and both
            // WeChat shortcuts read that state before acting.
            PrivacyPolicyCheckbox(isAgreePrivacyPolicy)
            Spacer(Modifier.height(16.dp))
            val isInputValid = if (isEmailMode) {
                inputText.length >= 5 && inputText.contains(".")
            } else {
                inputText.length > 6
            }
            // Nothing is enabled while loading or while the account check fails. REGISTER and
            // FORGOT_PASSWORD need a password of 6 or more characters and a code of exactly 4 or 6
            // characters: abc123 with 1234 enables the button, but abc123 with 12345 does not.
            // PASSWORD needs only the password, and SMS needs only the code.
            val btnEnabled = if (!isLoading && isInputValid) {
                when (loginMode) {
                    LoginMode.FORGOT_PASSWORD, LoginMode.REGISTER -> passwordText.length >= 6 && (smsCodeText.length == 4 || smsCodeText.length == 6)
                    LoginMode.PASSWORD -> passwordText.length >= 6
                    LoginMode.SMS -> smsCodeText.length == 4 || smsCodeText.length == 6
                    LoginMode.QR_CODE -> false
                }
            } else {
                false
            }
            // Label for the submit button. The QR_CODE arm only keeps the when exhaustive.
            val buttonText = when (loginMode) {
                LoginMode.FORGOT_PASSWORD -> stringResource(R.string.reset_password)
                LoginMode.REGISTER -> stringResource(R.string.register)
                LoginMode.PASSWORD -> stringResource(if (isEmailMode) R.string.email_login else R.string.login)
                LoginMode.SMS, LoginMode.QR_CODE -> stringResource(R.string.login)
            }
            val btnColor = AG_COLOR_MAIN
            val btnShape = RoundedCornerShape(24.dp)
            val btnColors = ButtonDefaults.buttonColors(
                backgroundColor =
                    if (!btnEnabled) btnColor.copy(alpha = 0.5f) else btnColor
            )
            // The privacy flag is not part of btnEnabled, so the button can look active while the
            // box is unchecked, and the tap is then ignored here. SMS submits the code. PASSWORD,
            // REGISTER and FORGOT_PASSWORD all call loginWithPassword with only the password text,
            // and that callback receives no mode argument.
            Button(
                onClick = {
                    if (!isLoading && isAgreePrivacyPolicy.value) {
                        when (loginMode) {
                            LoginMode.SMS -> loginWithSms(smsCodeText)
                            LoginMode.QR_CODE -> onLoginModeChange(LoginMode.QR_CODE)
                            else -> loginWithPassword(passwordText)
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = btnEnabled,
                shape = btnShape,
                colors = btnColors
            ) {
                // While loading, a small spinner replaces the label. btnEnabled is already false
                // at that point, so the button cannot be pressed again.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text(text = buttonText)
                }
            }
            Spacer(Modifier.height(16.dp))

            // remember runs each support check once while this branch stays in composition.
            // Switching to QR_CODE removes the branch, so the checks run again when a form mode
            // returns.
            val isSupportWechatLogin = remember {
                AGLoginUtils.isSupportWechatLogin()
            }

            val isSupportWechatScanLogin = remember {
                AGLoginUtils.isSupportWechatScanLogin()
            }

            // The divider and the shortcut row appear only if at least one WeChat route is
            // supported. With neither, the form ends after the spacer below the submit button.
            if (isSupportWechatScanLogin || isSupportWechatLogin) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Two weighted hairline boxes flank the label and split the leftover width
                    // equally.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(0.6.dp)
                            .background(MaterialTheme.colors.onSurface.copy(alpha = 0.15f))
                    )
                    Text(
                        text = stringResource(R.string.other_login_ways),
                        modifier = Modifier.padding(horizontal = 10.dp),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(0.6.dp)
                            .background(MaterialTheme.colors.onSurface.copy(alpha = 0.15f))
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // One-tap WeChat login calls wechatLogin on the dialog with the context
                    // parameter, and only when the privacy box is ticked; otherwise the tap does
                    // nothing.
                    if (isSupportWechatLogin) {
                        Row(
                            modifier = Modifier
                                .clickable {
                                    if (isAgreePrivacyPolicy.value) {
                                        agLoginBottomSheetDialog.wechatLogin(context)
                                    }
                                }
                                .background(
                                    COLOR_579647.copy(alpha = 0.08f),
                                    RoundedCornerShape(18.dp)
                                )
                                .border(
                                    1.dp,
                                    COLOR_579647.copy(alpha = 0.35f),
                                    RoundedCornerShape(18.dp)
                                )
                                .padding(horizontal = 10.dp, vertical = 7.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painterResource(R.mipmap.wechat),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(Modifier.width(5.dp))
                            Text(
                                text = stringResource(id = R.string.wechat_one_key_login),
                                color = COLOR_579647,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                softWrap = false,
                                maxLines = 1
                            )
                        }

                        // The gap belongs to the one-tap chip, so when only the scan chip shows it
                        // stays centred with no extra space.
                        Spacer(Modifier.width(10.dp))
                    }
                    // The scan chip starts no scan itself. It switches the mode to QR_CODE, gated
                    // on the privacy box, and the QR branch then renders.
                    if (isSupportWechatScanLogin) {
                        Row(
                            modifier = Modifier
                                .clickable {
                                    if (isAgreePrivacyPolicy.value) {
                                        onLoginModeChange(LoginMode.QR_CODE)
                                    }
                                }
                                .background(
                                    Color(if (MaterialTheme.colors.isLight) 0xFFF5F6F8 else 0xFF2C2D30),
                                    RoundedCornerShape(18.dp)
                                )
                                .border(
                                    1.dp,
                                    if (MaterialTheme.colors.isLight) Color(0xFFE2E4E8) else Color(0xFF404245),
                                    RoundedCornerShape(18.dp)
                                )
                                .padding(horizontal = 10.dp, vertical = 7.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Color.Unspecified leaves the mipmap's own colours untinted, matching
                            // the Image used in the one-tap chip.
                            Icon(
                                painterResource(R.mipmap.wechat),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Color.Unspecified
                            )
                            Spacer(Modifier.width(5.dp))
                            Text(
                                text = stringResource(id = R.string.wechat_scan_login),
                                color = MaterialTheme.colors.onSurface,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                softWrap = false,
                                maxLines = 1
                            )
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
            }
        } else {
            // QR_CODE layout: header, tip, framed code area and the buttons below it. It reads
            // qrCodeBitmap and qrCodeStatus but never fetches a code itself. Fetching is left to
            // getWxQrCode and to whatever observes qrCodeRetryKey.
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // isBindWechatOnly selects the bind wording for both the title and the tip, and in
                // bind mode the password-login link is left out as well.
                Text(
                    text = stringResource(if (agLoginBottomSheetDialog.isBindWechatOnly()) R.string.bind_wechat_scan_title else R.string.scan_login_unified_title),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colors.onSurface
                )
                if (!agLoginBottomSheetDialog.isBindWechatOnly()) {
                    Text(
                        text = stringResource(R.string.password_login),
                        modifier = Modifier.clickable { onLoginModeChange(LoginMode.PASSWORD) },
                        color = COLOR_3D659F,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(if (agLoginBottomSheetDialog.isBindWechatOnly()) R.string.bind_wechat_scan_tip else R.string.wechat_scan_login_tip),
                color = Color.Gray,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(24.dp))

            // The outer box has a fixed height, so the content below does not shift as the bitmap
            // appears or the overlay changes.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(230.dp),
                contentAlignment = Alignment.Center
            ) {
                // The white frame keeps the code on a light background in both themes. Box draws
                // its children in order, so the status overlays below are painted on top of the
                // bitmap.
                Box(
                    modifier = Modifier
                        .size(210.dp)
                        .background(Color.White, RoundedCornerShape(16.dp))
                        .border(1.dp, Color(0xFFE5E5E5), RoundedCornerShape(16.dp))
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The bitmap is drawn whenever one is set, whatever the status, including
                    // underneath the loading spinner.
                    if (qrCodeBitmap.value != null) {
                        Image(bitmap = qrCodeBitmap.value!!.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize())
                    }

                    // The status string selects the overlay. loading shows a spinner, scanned
                    // shows a check mark with a tip, and expired or error show a retry panel. Any
                    // other value, such as waiting, leaves the bitmap uncovered.
                    when (qrCodeStatus.value) {
                        "loading" -> {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(36.dp), color = COLOR_579647)
                                Spacer(Modifier.height(12.dp))
                                Text(text = stringResource(R.string.loading_qrcode), color = Color.Gray, fontSize = 13.sp)
                            }
                        }

                        "scanned" -> {
                            // The scanned overlay fills the frame, so the code sits underneath the
                            // confirmation once the scan is reported.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color(0xE6FFFFFF), RoundedCornerShape(12.dp)),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(
                                    modifier = Modifier.padding(16.dp),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.CheckCircle,
                                        contentDescription = null,
                                        modifier = Modifier.size(48.dp),
                                        tint = COLOR_579647
                                    )
                                    Spacer(Modifier.height(10.dp))
                                    Text(
                                        text = stringResource(R.string.wechat_scan_scanned_tip),
                                        color = Color(0xFF333333),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }
                        }

                        "expired", "error" -> {
                            // Tapping the retry panel adds one to qrCodeRetryKey. This item only
                            // changes the counter, so the reload happens wherever that state is
                            // observed, and every tap produces a new value even after several
                            // retries.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color(0xE6FFFFFF), RoundedCornerShape(12.dp))
                                    .clickable { qrCodeRetryKey.value += 1 },
                                contentAlignment = Alignment.Center
                            ) {
                                Column(
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Refresh,
                                        contentDescription = null,
                                        modifier = Modifier.size(42.dp),
                                        tint = COLOR_3D659F
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    Text(
                                        text = stringResource(R.string.qrcode_expired_click_retry),
                                        color = COLOR_3D659F,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }
                        }

                        else -> Unit
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // The save button shows only when a code is drawn and its status is waiting. It
            // passes the bitmap state holder itself, not its current value, to getWxQrCode on the
            // dialog, which saves the code and opens WeChat to scan it.
            if (qrCodeBitmap.value != null && qrCodeStatus.value == "waiting") {
                OutlinedButton(
                    onClick = { agLoginBottomSheetDialog.getWxQrCode(qrCodeBitmap) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = RoundedCornerShape(22.dp),
                    border = BorderStroke(1.dp, COLOR_579647),
                    colors = ButtonDefaults.outlinedButtonColors(
                        backgroundColor = COLOR_579647.copy(alpha = 0.08f),
                        contentColor = COLOR_579647
                    )
                ) {
                    saveQrWechatLabel()
                }
                Spacer(Modifier.height(12.dp))
            }
            // Outside bind mode, a full-width button switches to PASSWORD, the same move as the
            // header link above.
            if (!agLoginBottomSheetDialog.isBindWechatOnly()) {
                Button(
                    onClick = { onLoginModeChange(LoginMode.PASSWORD) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = COLOR_579647)
                ) {
                    Text(text = stringResource(R.string.user_password_login))
                }
                Spacer(Modifier.height(16.dp))
            }
        }
    }

    /**
     * This only reports the change through the callback. The holder of the mode state must apply
     * it before anything on screen changes.
     */
    private fun switchToPasswordMode(onModeChange: (LoginMode) -> Unit) {
        onModeChange(LoginMode.PASSWORD)
    }

    /**
     * Reads the value through countdownSeconds and writes back one more, so 5 becomes 6.
     */
    private fun incrementCountdown(state: MutableState<Int>) {
        setCountdownSeconds(state, countdownSeconds(state) + 1)
    }

    @Composable
    private fun VerifyCodeField(
        code: String,
        onCodeChange: (String) -> Unit,
        verifyCodeFocusRequester: FocusRequester,
    ) {
        // Keyed on the callback, so the filtering lambda is rebuilt only when a different
        // onCodeChange arrives, and onValueChange stays the same object across recompositions.
        val submitCode = remember(onCodeChange) {
            { value: String -> submitDigitsOnly(onCodeChange, value) }
        }
        // The number keyboard is only a hint. Other characters can still arrive, for example by
        // paste, which is why every edit goes through submitDigitsOnly.
        BasicTextField(
            value = code,
            onValueChange = submitCode,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(verifyCodeFocusRequester),
            textStyle = TextStyle(
                color = MaterialTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            decorationBox = { videoCode ->
                VerifyCodeDecoration(code, videoCode)
            },
        )
    }

    // Accepts input of at most six characters and passes on only its digits
    private fun submitDigitsOnly(onCodeChange: (String) -> Unit, value: String) {
        // The length test runs on the raw edit before filtering. An edit longer than six
        // characters is dropped whole and the field keeps its old value, so "1234567" is ignored
        // while "12a4" becomes "124".
        if (value.length <= 6) {
            val builder = StringBuilder()
            for (ch in value) {
                if (Character.isDigit(ch)) {
                    builder.append(ch)
                }
            }
            // This runs even when nothing survives the filter, so an edit made only of non-digits
            // clears the code.
            onCodeChange(builder.toString())
        }
    }

    @Composable
    private fun VerifyCodeDecoration(code: String, videoCode: @Composable () -> Unit) {
        // The hint comes first in the Box, so the inner field drawn by videoCode stacks over it.
        // The hint disappears once one digit is accepted.
        Box(contentAlignment = Alignment.CenterStart) {
            if (code.isEmpty()) {
                Text(
                    text = stringResource(R.string.please_input_verity_code),
                    color = Color.Gray,
                    fontSize = 14.sp,
                )
            }
            // BasicTextField expects its inner field to be invoked exactly once inside the
            // decoration box.
            videoCode()
        }
    }

    @Composable
    private fun RowScope.SendLabel(countdownSeconds: Int) {
        // Any positive value shows as seconds, so 42 gives "42s", while zero or a negative value
        // falls back to the localized send text. The RowScope receiver means this can only be
        // placed inside a Row.
        Text(
            text = if (countdownSeconds > 0) "${countdownSeconds}s" else stringResource(R.string.send),
            color = COLOR_WHITE,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
        )
    }

    @Composable
    private fun PasswordField(
        password: String,
        onPasswordChange: (String) -> Unit,
        passwordVisible: MutableState<Boolean>,
    ) {
        // Masking is decided from the caller's state on each composition. Changing that state
        // recomposes the field with no transformation or with the masking one.
        BasicTextField(
            value = password,
            onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = MaterialTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            visualTransformation = if (isPasswordVisible(passwordVisible)) {
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            decorationBox = { visualTransformation ->
                PasswordDecoration(password, visualTransformation)
            },
        )
    }

    @Composable
    private fun PasswordDecoration(password: String, visualTransformation: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.CenterStart) {
            if (password.isEmpty()) {
                Text(
                    text = stringResource(R.string.please_set_password),
                    color = Color.Gray,
                    fontSize = 14.sp,
                )
            }
            visualTransformation()
        }
    }

    private fun togglePasswordVisible(passwordVisible: MutableState<Boolean>) {
        // Inverts whatever is stored, so two calls return to the start. The same state object also
        // chooses the icon and the fields' masking.
        setPasswordVisible(passwordVisible, !isPasswordVisible(passwordVisible))
    }

    @Composable
    private fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
        // Shows the open-eye icon while the text is visible and the crossed-out one while it is
        // masked.
        Icon(
            imageVector = if (isPasswordVisible(passwordVisible)) {
                Icons.Filled.Visibility
            } else {
                Icons.Filled.VisibilityOff
            },
            contentDescription = null,
            tint = Color.Gray,
        )
    }

    @Composable
    private fun ResendCodeField(
        code: String,
        onCodeChange: (String) -> Unit,
        resendCodeFocusRequester: FocusRequester,
    ) {
        // Uses the same keying and six-character digit rule as VerifyCodeField, but through
        // submitResendDigitsOnly, so editing one filter leaves the other unchanged.
        val submitCode = remember(onCodeChange) {
            { value: String -> submitResendDigitsOnly(onCodeChange, value) }
        }
        BasicTextField(
            value = code,
            onValueChange = submitCode,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(resendCodeFocusRequester),
            textStyle = TextStyle(
                color = MaterialTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            decorationBox = { videoCode ->
                ResendCodeDecoration(code, videoCode)
            },
        )
    }

    // Accepts input of at most six characters and passes on only its digits
    private fun submitResendDigitsOnly(onCodeChange: (String) -> Unit, value: String) {
        // Same rule as submitDigitsOnly: raw edits over six characters are discarded, and shorter
        // ones keep only their digits, so " 9 8" becomes "98".
        if (value.length <= 6) {
            val builder = StringBuilder()
            for (ch in value) {
                if (Character.isDigit(ch)) {
                    builder.append(ch)
                }
            }
            onCodeChange(builder.toString())
        }
    }

    @Composable
    private fun ResendCodeDecoration(code: String, videoCode: @Composable () -> Unit) {
        // Uses the same hint string as the verification-code field.
        Box(contentAlignment = Alignment.CenterStart) {
            if (code.isEmpty()) {
                Text(
                    text = stringResource(R.string.please_input_verity_code),
                    color = Color.Gray,
                    fontSize = 14.sp,
                )
            }
            videoCode()
        }
    }

    @Composable
    private fun RowScope.ResendLabel(resendSeconds: Int) {
        // Same countdown rule as SendLabel: a positive value shows as seconds, otherwise the send
        // text appears.
        Text(
            text = if (resendSeconds > 0) "${resendSeconds}s" else stringResource(R.string.send),
            color = COLOR_WHITE,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
        )
    }

    @Composable
    private fun ConfirmPasswordField(
        password: String,
        onPasswordChange: (String) -> Unit,
        passwordVisible: MutableState<Boolean>,
    ) {
        // Passing the same passwordVisible state used by PasswordField makes one toggle unmask
        // both fields. A separate state keeps their masking independent.
        BasicTextField(
            value = password,
            onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                color = MaterialTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            visualTransformation = if (isPasswordVisible(passwordVisible)) {
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            decorationBox = { visualTransformation ->
                ConfirmPasswordDecoration(password, visualTransformation)
            },
        )
    }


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
                    if (isAdded) {
                        Toaster.k(getString(R.string.register_success))
                    }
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
                        if (isAdded) {
                            Toaster.k(getString(R.string.reset_password_success_and_please_login))
                        }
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


    // ==================== Members the pieces call and none declared ====================

    /**
     * The flag behind isBindWechatOnly(); WeChatScanPoller and the QR panel read it through the
     * function.
     */
    private val bindWechatOnly = isBindWechatOnly

    /**
     * True when the sheet only binds WeChat to the logged-in account: the QR panel uses the bind
     * wording and the poller binds instead of logging in.
     */
    fun isBindWechatOnly(): Boolean = bindWechatOnly

    private fun isPasswordVisible(state: MutableState<Boolean>): Boolean = state.value

    private fun setPasswordVisible(state: MutableState<Boolean>, visible: Boolean) {
        state.value = visible
    }

    private fun countdownSeconds(state: MutableState<Int>): Int = state.value

    private fun setCountdownSeconds(state: MutableState<Int>, seconds: Int) {
        state.value = seconds
    }

    private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

    private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) {
        writeFlag(state, value)
    }

    private fun readBitmap(state: MutableState<Bitmap?>): Bitmap? = state.value

    /**
     * The area-code chip: the login view model shows the region picker on the host activity.
     */
    fun openRegionCode() {
        agLoginViewModel.checkoutAreaCode(requireActivity())
    }

    /**
     * One-tap WeChat login (native SDK, else the QR sheet); success ends like any other login.
     */
    fun wechatLogin(context: Context) {
        AGLoginUtils.loginWechat(context) {
            handleLoginSuccessWithPasswordCheck()
        }
    }

    /**
     * The QR panel's button under a waiting code: saves the shown code and opens WeChat to scan it.
     */
    fun getWxQrCode(qrCodeBitmap: MutableState<Bitmap?>) {
        saveQrCodeForWeChat(this, qrCodeBitmap)
    }

    /**
     * Runs the WeChat scan session for QR_CODE mode (WeChatScanPoller) until it ends or the
     * calling effect is cancelled.
     */
    private suspend fun loadQrCode(
        loginMode: LoginMode,
        agreed: MutableState<Boolean>,
        qrStatus: MutableState<String>,
        qrBitmap: MutableState<Bitmap?>,
        scope: CoroutineScope,
        qrTicket: MutableState<String>,
    ) {
        coroutineScope {
            WeChatScanPoller(loginMode, agreed, this@AGLoginBottomSheetDialog, qrStatus, qrBitmap, scope, qrTicket).run(this)
        }
    }

    /**
     * Puts the form (bottomContentItem) into the sheet's list. The password, register and
     * forgot-password submit goes to the mode-aware onSubmitClick; the SMS submit to loginWithSms.
     * The account field's edits and its clear icon both go to onAccountChange; the code channel
     * (onCodeChannelChange) is set by the code request and cleared by CodeSentHint.
     */
    private fun LazyListScope.loginListItems(
        loginMode: LoginMode,
        onLoginModeChange: (LoginMode) -> Unit,
        isEmail: Boolean,
        accountFields: @Composable () -> Unit,
        hideInviteCode: Boolean,
        inviteCode: String,
        agreed: MutableState<Boolean>,
        account: String,
        loading: Boolean,
        passwordText: String,
        smsCodeText: String,
        setLoading: (Boolean) -> Unit,
        loginWithSms: (String) -> Unit,
        qrBitmap: MutableState<Bitmap?>,
        qrStatus: MutableState<String>,
        qrRefreshCount: MutableState<Int>,
        onAccountChange: (String) -> Unit,
        onCodeChannelChange: (String) -> Unit,
        accountFocusRequester: FocusRequester,
        codeFocusRequester: FocusRequester,
        onPasswordChange: (String) -> Unit,
        passwordVisible: MutableState<Boolean>,
        countdown: Int,
        onSendCode: () -> Unit,
        onSmsCodeChange: (String) -> Unit,
        codeChannel: String,
        showInvite: MutableState<Boolean>,
        onInviteCodeChange: (String) -> Unit,
        context: Context,
    ) {
        item {
            bottomContentItem(
                loginMode, this@AGLoginBottomSheetDialog, onLoginModeChange, isEmail, accountFields,
                hideInviteCode, inviteCode, agreed, account, loading, passwordText, smsCodeText,
                { password ->
                    onSubmitClick(
                        agreed, loading, loginMode, setLoading, account, password, loginWithSms,
                        smsCodeText, hideInviteCode, inviteCode, isEmail, onLoginModeChange
                    )
                },
                loginWithSms, qrBitmap, qrStatus, qrRefreshCount, onAccountChange, onAccountChange,
                accountFocusRequester, codeFocusRequester, onPasswordChange, passwordVisible, countdown,
                onSendCode, onSmsCodeChange, codeChannel, showInvite, onInviteCodeChange, context
            )
        }
    }

    /**
     * The confirm-password field's decoration: a grey hint behind the inner text while it is empty.
     */
    @Composable
    private fun ConfirmPasswordDecoration(password: String, visualTransformation: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.CenterStart) {
            if (password.isEmpty()) {
                Text(
                    text = stringResource(R.string.confirm_new_password),
                    color = Color.Gray,
                    fontSize = 14.sp,
                )
            }
            visualTransformation()
        }
    }

    /**
     * Runs once when the sheet's content first shows: with autoShowWeChatMp the user is sent to
     * the WeChat official account at once.
     */
    private fun onBottomContentLaunched() {
        if (autoShowWeChatMp) {
            openWeChatOrCopyMpName(requireContext())
        }
    }
}

@Composable
private fun RowScope.switchToLoginLabel() {
    Text(
        text = stringResource(R.string.switch_to_login),
        color = COLOR_WHITE,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun RowScope.saveQrWechatLabel() {
    // The nested Row keeps icon and text together as one start-aligned group, centred vertically
    // so the 18dp icon lines up with the 14sp text.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified draws the mipmap in its own colours instead of tinting it; the null
        // description leaves the meaning to the adjacent text.
        Icon(
            painter = painterResource(R.mipmap.wechat),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.Unspecified
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.save_qr_and_open_wechat),
            color = COLOR_579647,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
