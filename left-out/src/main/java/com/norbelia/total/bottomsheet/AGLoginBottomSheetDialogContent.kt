/*
 * Builds a Compose login bottom sheet that switches between password, SMS-code, register,
 * forgot-password and QR modes, or, when isBindWechatOnly is true, shows only a bind prompt and
 * the Login.loginWepay action. All UI state (account, password, code, mode, agreement flag,
 * countdown) lives in remember slots inside the bottomContent getter. It therefore survives
 * recompositions of that lambda but is created again if the composable leaves the composition.
 * Input changes are pushed into agLoginViewModel as they happen (updatePassword, updateCode,
 * updateVerifyCode). The bottom action button later reads verificationCode and encryTime back from
 * agLoginUiState when it calls Login.loginAnc().loginbyPwd or registerbyPwd. Success callbacks
 * notify the view model and call dismiss(); failures toast and may move the sheet back to PASSWORD
 * mode.
 */
package com.norbelia.total.bottomsheet

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import com.norbelia.total.BuildConfig
import com.norbelia.total.R
import com.norbelia.total.activity.ForgotPasswordActivity
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.ui.COLOR_WHITE
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.hjq.toast.Toaster
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 应用登录
 */
class AGLoginBottomSheetDialog(private val isBindWechatOnly: Boolean) : AGComposeBottomRightCloseSheetDialog() {
    /**
     * Modes the sheet can be in. currentMode holds one of these, and it drives the header title,
     * which input block the mode slot draws, which tab is highlighted and the label and routing of
     * the bottom action button. Because the mode slot uses an exhaustive when over this enum,
     * adding a value means adding a branch there as well.
     */
    private enum class LoginMode {
        SMS, PASSWORD, REGISTER, FORGOT_PASSWORD, QR_CODE
    }

    /**
     * Each read of this property returns a new composable lambda. State is not held in the lambda
     * itself but in remember slots tied to their place in the composition, so it persists across
     * recompositions. agLoginViewModel, activity and the dialog helpers used below all belong to
     * the enclosing dialog.
     */
    private val bottomContent: @Composable ColumnScope.() -> Unit
        @Composable get() = {
            val context = LocalContext.current
            var wxAutoLogining by remember { mutableStateOf(false) }
            val countdownTotal = 15 // 验证码发送倒计时（秒）
            var remainingSeconds by remember { mutableIntStateOf(0) }
            val coroutineScope = rememberCoroutineScope()
            var countdownJob by remember { mutableStateOf<Job?>(null) }
            val focusRequester = remember { FocusRequester() }
            var passwordVisible by remember { mutableStateOf(false) }

            var account by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            LaunchedEffect(password) {
                // The effect restarts on every change to password, including when an account edit
                // clears it to empty, so the view model always sees the latest value. Bind-only
                // sheets draw no password field and never forward it.
                if (isBindWechatOnly.not()) {
                    agLoginViewModel.updatePassword(password)
                }
            }

            var currentMode by remember {
                // The starting tab comes from LOGIN_CONFIG.firstTab: "sms" opens in SMS and
                // "wechat_mp" in QR_CODE. Any other value falls back to PASSWORD. remember
                // evaluates this only on first composition, so later config changes do not move an
                // open sheet.
                mutableStateOf(
                    when (LoginConfigKt.LOGIN_CONFIG.firstTab) {
                        "sms" -> LoginMode.SMS
                        "wechat_mp" -> LoginMode.QR_CODE
                        else -> LoginMode.PASSWORD
                    }
                )
            }

            var isArgeed by remember {
                // Bind-only sheets start agreed. Otherwise the start value is
                // privacyPolicyAgreedByDefault || wxAutoLogining. wxAutoLogining was just
                // initialised to false, so on first composition this equals
                // privacyPolicyAgreedByDefault. AgreementCheckbox can change it later through
                // onAgreementChange.
                mutableStateOf(
                    if (isBindWechatOnly) true else {
                        LoginConfigKt.LOGIN_CONFIG.privacyPolicyAgreedByDefault || wxAutoLogining
                    }
                )
            }

            if (remainingSeconds > 0 && countdownJob?.isActive != true) {
                LaunchedEffect(remainingSeconds) {
                    delay(1000)
                    remainingSeconds--
                }
            }

            // 验证码输入
            var code by remember { mutableStateOf("") }
            LaunchedEffect(key1 = code) {
                // Code and password are forwarded together only when both are non-empty. Example:
                // after the account is edited, which clears password, typing code digits sends
                // nothing here until a password is entered again. Complete codes also reach
                // updateVerifyCode from the code field itself.
                if (password.isNotEmpty() && code.isNotEmpty()) {
                    agLoginViewModel.updatePassword(password)
                    agLoginViewModel.updateCode(code)
                }
            }

            val hostViewColors = MaterialTheme.colorScheme
            val isLogo4 = AppMainStyleKt.AppMainStyle.isLogo4
            val outTextColor =
                if (isLogo4) Color(0xFFE59C56) else Color.Transparent
            val outOnSurface =
                if (isLogo4) Color(0xFF4A4D4F) else hostViewColors.onSurface
            val outBorderColor =
                if (isLogo4) Color(0xFFE3BB92) else hostViewColors.outline

            // 带边框的输入框容器，点击时聚焦
            @Composable
            fun BorderedInputField(
                pendingFocus: FocusRequester,
                leadingIcon: (@Composable () -> Unit)? = null,
                clearIcon: (@Composable () -> Unit)? = null,
                content: @Composable () -> Unit,
            ) {
                // This is the shared layout for every input: a full-width bordered row where a tap
                // anywhere calls requestFocus on pendingFocus. The optional leadingIcon sits on
                // the left and clearIcon on the right, each separated from the content by an 8dp
                // gap. A null slot adds neither the icon nor its spacer, so a field without icons
                // has only the 12dp horizontal padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, outBorderColor)
                        .clickable { pendingFocus.requestFocus() }
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    leadingIcon?.let {
                        it()
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // weight(1f) gives the text field all the width left after the icons are
                    // measured, so long input scrolls inside the field instead of pushing the
                    // trailing button off the row.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    ) {
                        content()
                    }
                    clearIcon?.let {
                        Spacer(modifier = Modifier.width(8.dp))
                        it()
                    }
                }
            }

            fun onPasswordTabClick() {
                // Both tab handlers only set currentMode. The next recomposition swaps the mode
                // block, the tab highlight and the button label.
                currentMode = LoginMode.PASSWORD
            }

            fun onSmsTabClick() {
                currentMode = LoginMode.SMS
            }

            fun onRegisterToggle() {
                // PASSWORD or SMS goes to REGISTER, and every other mode (REGISTER,
                // FORGOT_PASSWORD, QR_CODE) goes back to PASSWORD. Example: from SMS one tap gives
                // REGISTER, and a second tap gives PASSWORD, not SMS.
                currentMode = when (currentMode) {
                    LoginMode.PASSWORD, LoginMode.SMS -> LoginMode.REGISTER
                    else -> LoginMode.PASSWORD
                }
            }

            fun onForgotPasswordClick() {
                // isPageForgotPassword chooses between switching this sheet to FORGOT_PASSWORD and
                // starting ForgotPasswordActivity from the host activity. If activity is null, the
                // let block is skipped and the tap does nothing.
                if (LoginConfigKt.LOGIN_CONFIG.isPageForgotPassword) {
                    currentMode = LoginMode.FORGOT_PASSWORD
                } else {
                    activity?.let {
                        it.startActivity(
                            Intent(
                                it,
                                ForgotPasswordActivity::class.java
                            )
                        )
                    }
                }
            }

            fun onQrCodeClick() {
                // QR mode opens only when the user has agreed or the sheet is bind-only. Otherwise
                // the reminder string is passed to Toaster.k and currentMode stays as it was.
                if (isArgeed || isBindWechatOnly) {
                    currentMode = LoginMode.QR_CODE
                } else {
                    Toaster.k(getString(R.string.please_agree_privacy_policy))
                }
            }

            fun onWechatLoginClick() {
                // The same agreement gate as onQrCodeClick guards the loginWepay call. Without
                // agreement, only the reminder string goes to Toaster.k.
                if (isArgeed || isBindWechatOnly) {
                    // 接入微信登录逻辑
                    // 获取 Activity
                    val weChatActivity =
                        (context as? android.app.Activity)
                            ?: ((context as? android.content.ContextWrapper)?.baseContext as? android.app.Activity)
                            ?: requireActivity()
                    // The Activity passed here is the composition context itself if it is an
                    // Activity, then a ContextWrapper's baseContext if that is one, and finally
                    // requireActivity(), which throws when the fragment has no host. The result
                    // arrives asynchronously through IResponseCallback.
                    Login.loginWepay(
                        weChatActivity,
                        isBindWechatOnly,
                        object : IResponseCallback {
                            // On IResponseCode.SUCCESS, bind-only sheets refresh user info with
                            // getUserInfo(force = true), while login sheets call agLoginCallBack.
                            // Both then dismiss the sheet. Any other status toasts msg and keeps
                            // the sheet open. wxAutoLogining is reset to false after either branch
                            // so the QR button can appear again.
                            override fun onResult(statusCode: Int, msg: String?, obj: Any?) {
                                if (statusCode == IResponseCode.SUCCESS) {
                                    AnguoAIToolsKt.toastOnUi("登录成功~")
                                    if (isBindWechatOnly) {
                                        agLoginViewModel.getUserInfo(null, null, force = true)
                                    } else {
                                        agLoginViewModel.agLoginCallBack()
                                    }
                                    dismiss()
                                } else {
                                    AnguoAIToolsKt.toastOnUi("登录失败：$msg")
                                }
                                wxAutoLogining = false
                            }

                            // This path only toasts the error. It neither dismisses the sheet nor
                            // touches wxAutoLogining.
                            override fun onLoginFailed(errorMsg: String) {
                                AnguoAIToolsKt.toastOnUi("登录失败：$errorMsg")
                            }
                        })
                } else {
                    Toaster.k(getString(R.string.please_agree_privacy_policy))
                }
            }

            fun onAreaCodeClick() {
                // Area-code selection is handed to the view model together with the host activity.
                // requireActivity() throws if the dialog is detached.
                agLoginViewModel.checkoutAreaCode(requireActivity())
            }

            val icon = painterResource(id = AnguoAIToolsImageMapping.IC_MOBLE_OR_EMAIL)
            // 固定容器高度
            val modeContentHeight = 280.dp

            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The mode area has a fixed 280dp height and scrolls vertically. Switching between
                // modes whose blocks differ in length therefore does not resize the sheet, and
                // content taller than 280dp scrolls instead of growing the dialog.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(modeContentHeight)
                        .padding(horizontal = 18.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Bind-only sheets show a prompt and a 60dp gap in place of the header row and
                    // mode block. Login sheets add a 4dp top gap only in PASSWORD mode.
                    if (isBindWechatOnly) {
                        Text(
                            text = "绑定微信，畅享更多有趣的功能",
                            fontSize = TextUnit(14f, TextUnitType.Sp)
                        )
                        Spacer(modifier = Modifier.height(60.dp))
                    } else {
                        if (currentMode == LoginMode.PASSWORD) Spacer(modifier = Modifier.height(4.dp))
                    }
                    if (isBindWechatOnly.not()) {
                        // The header row has three equal-weight boxes: the title aligned to the
                        // start, the change-log link centred, and the QR entry aligned to the end.
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .wrapContentWidth(alignment = Alignment.Start)
                            ) {
                                // FORGOT_PASSWORD and REGISTER have their own fixed titles. SMS,
                                // PASSWORD and QR_CODE all show the app name followed by the login
                                // label.
                                Text(
                                    text = when (currentMode) {
                                        LoginMode.FORGOT_PASSWORD -> "忘记密码"
                                        LoginMode.REGISTER -> "注册爱果"
                                        else -> "${stringResource(id = R.string.app_name)} 登录"
                                    },
                                    fontSize = TextUnit(14f, TextUnitType.Sp),
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                                Text(
                                    text = "更新日志",
                                    fontSize = TextUnit(14f, TextUnitType.Sp),
                                    modifier = Modifier.clickable {
                                        // The dialog is built on the host activity with fixed
                                        // title and message text. Its positive button has a null
                                        // listener, so pressing it only closes the dialog.
                                        val activity = requireActivity()
                                        MaterialAlertDialogBuilder(activity)
                                            .setTitle("爱果鲤更新日志")
                                            .setMessage("2025-08-19 爱果鲤更新日志\n V1.0 初次使用")
                                            .setPositiveButton("确定", null)
                                            .show()
                                    }
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .wrapContentWidth(alignment = Alignment.End),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                // The text opens QR mode through the agreement gate. The icon next
                                // to it may behave differently, depending on config.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        text = "二维码登录",
                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                        modifier = Modifier.clickable { onQrCodeClick() }
                                    )
                                    Spacer(Modifier.width(4.dp))
                                    Image(
                                        modifier = Modifier
                                            .size(18.dp)
                                            .clickable {
                                                // isWeChatV2 on a non-international build makes the
                                                // icon start loginWepay immediately; otherwise it
                                                // only opens QR_CODE mode. The same condition also
                                                // picks the drawable and adds a primary-colour tint,
                                                // so action, image and tint always change together.
                                                if (LoginConfigKt.LOGIN_CONFIG.isWeChatV2 && !BuildConfig.isInternational) {
                                                    onWechatLoginClick()
                                                } else onQrCodeClick()
                                            },
                                        painter = painterResource(
                                            id = if (LoginConfigKt.LOGIN_CONFIG.isWeChatV2 && !BuildConfig.isInternational) AnguoAIToolsImageMapping.ic_qq else AnguoAIToolsImageMapping.ic_wx
                                        ),
                                        contentDescription = "微信登录",
                                        colorFilter = if (LoginConfigKt.LOGIN_CONFIG.isWeChatV2 && !BuildConfig.isInternational) ColorFilter.tint(
                                            hostViewColors.primary
                                        ) else null
                                    )
                                }
                            }
                        }
                        // This when lists all five modes. REGISTER and FORGOT_PASSWORD add nothing
                        // to the slot, so in those modes only the header, agreement row and action
                        // button show.
                        when (currentMode) {
                            LoginMode.REGISTER -> {}
                            // Bind-only sheets use a smaller 8dp top gap here than the 66dp used
                            // in a login sheet.
                            LoginMode.QR_CODE -> {
                                if (isBindWechatOnly) {
                                    Spacer(modifier = Modifier.height(8.dp))
                                } else {
                                    Spacer(modifier = Modifier.height(66.dp))
                                }
                                // The button is hidden while wxAutoLogining is true.
                                // AgreementCheckbox can set that flag through onAutoLoginChange,
                                // and the loginWepay onResult callback sets it back to false.
                                if (wxAutoLogining.not()) {
                                    androidx.compose.material3.Button(
                                        shape = RoundedCornerShape(0.dp),
                                        onClick = { onWechatLoginClick() },
                                        modifier = Modifier
                                            .padding(vertical = 5.dp)
                                            .wrapContentWidth(Alignment.CenterHorizontally)
                                            .fillMaxWidth()
                                            .height(46.dp),
                                        colors = ButtonDefaults.buttonColors(),
                                        content = {
                                            Text(text = stringResource(id = AnguoAIToolsStringMapping.LAB_WECHAT_LOGIN))
                                        })
                                }
                            }

                            // This block holds the account field, the password field and the
                            // tab/link row, spaced with fixed gaps.
                            LoginMode.PASSWORD -> {
                                Spacer(modifier = Modifier.height(6.dp))
                                // The leading image opens area-code selection, and the trailing
                                // button empties the account. The account's onValueChange does not
                                // run for that, so the password is not cleared when the cancel
                                // icon is used.
                                BorderedInputField(
                                    pendingFocus = focusRequester,
                                    leadingIcon = {
                                        Image(
                                            modifier = Modifier
                                                .width(40.dp)
                                                .clickable { onAreaCodeClick() },
                                            painter = icon,
                                            contentDescription = null,
                                            alignment = Alignment.Center,
                                            colorFilter = ColorFilter.tint(hostViewColors.onSurface)
                                        )
                                    },
                                    clearIcon = {
                                        IconButton(onClick = {
                                            account = ""
                                        }) {
                                            Icon(
                                                imageVector = Icons.Filled.Cancel,
                                                contentDescription = null
                                            )
                                        }
                                    }
                                ) {
                                    // Any real change to the account clears the password, so a
                                    // password typed for one account is not submitted with
                                    // another. The '@' check acts only in SMS mode: there, typing
                                    // "a@" switches to PASSWORD. In this PASSWORD block the
                                    // condition is always false.
                                    BasicTextField(
                                        value = account,
                                        onValueChange = { key: String ->
                                            if (key != account) password = ""
                                            account = key
                                            if (key.contains('@') && currentMode == LoginMode.SMS) {
                                                currentMode = LoginMode.PASSWORD
                                            }
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .focusRequester(focusRequester),
                                        textStyle = TextStyle(
                                            color = androidx.compose.material.MaterialTheme.colors.onSurface,
                                            fontSize = TextUnit(16f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium
                                        ),
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Email
                                        ),
                                        singleLine = true,
                                        decorationBox = { innerTextField ->
                                            Box(contentAlignment = Alignment.CenterStart) {
                                                // The placeholder is drawn only while the account is
                                                // empty. innerTextField is drawn after it in the
                                                // same Box, so the cursor and typed text still show
                                                // and sit on top of the hint.
                                                if (account.isEmpty()) {
                                                    Text(
                                                        text = stringResource(id = R.string.please_input_phone_or_email),
                                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                                        color = Color.Gray
                                                    )
                                                }
                                                innerTextField()
                                            }
                                        }
                                    )
                                }
                                // The trailing button flips passwordVisible. That switches the
                                // visualTransformation below between plain text and
                                // PasswordVisualTransformation masking, while the stored password
                                // string stays the same.
                                BorderedInputField(
                                    pendingFocus = focusRequester,
                                    clearIcon = {
                                        IconButton(onClick = {
                                            passwordVisible = !passwordVisible
                                        }) {
                                            Icon(
                                                imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                                contentDescription = null,
                                                tint = Color.Gray
                                            )
                                        }
                                    }
                                ) {
                                    // Every keystroke updates password. The LaunchedEffect keyed
                                    // on password then forwards it to the view model, and the
                                    // account field may clear it again on an account edit.
                                    BasicTextField(
                                        value = password,
                                        onValueChange = { password = it },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .focusRequester(focusRequester),
                                        textStyle = TextStyle(
                                            color = androidx.compose.material.MaterialTheme.colors.onSurface,
                                            fontSize = TextUnit(16f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium
                                        ),
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Password
                                        ),
                                        singleLine = true,
                                        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                                        decorationBox = { innerTextField ->
                                            Box(contentAlignment = Alignment.CenterStart) {
                                                if (password.isEmpty()) {
                                                    Text(
                                                        text = stringResource(id = R.string.please_input_your_password),
                                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                                        color = Color.Gray
                                                    )
                                                }
                                                innerTextField()
                                            }
                                        }
                                    )
                                }
                                // A 24dp gap separates the inputs from the tab row; another
                                // follows the row.
                                Spacer(modifier = Modifier.height(24.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The account tab is highlighted in PASSWORD and REGISTER, and
                                    // the SMS tab only in SMS. Highlighted tabs use outTextColor
                                    // in bold, and the others use outOnSurface at normal weight.
                                    Text(
                                        modifier = Modifier.wrapContentWidth(Alignment.Start)
                                            .clickable { onPasswordTabClick() }, text = "账号登录",
                                        color = if (currentMode == LoginMode.PASSWORD || currentMode == LoginMode.REGISTER) outTextColor else outOnSurface,
                                        fontSize = TextUnit(13f, TextUnitType.Sp),
                                        fontWeight = if (currentMode == LoginMode.PASSWORD || currentMode == LoginMode.REGISTER) FontWeight.Bold else FontWeight.Normal
                                    )
                                    Spacer(Modifier.width(12.dp))

                                    // isFreeSmsLogin only chooses the tab's label. The tap always
                                    // goes to onSmsTabClick.
                                    val smsTabText =
                                        if (LoginConfigKt.LOGIN_CONFIG.isFreeSmsLogin) "短信登录" else "验证码登录"
                                    Text(
                                        modifier = Modifier.clickable { onSmsTabClick() },
                                        text = smsTabText,
                                        color = if (currentMode == LoginMode.SMS) outTextColor else outOnSurface,
                                        fontSize = TextUnit(13f, TextUnitType.Sp),
                                        fontWeight = if (currentMode == LoginMode.SMS) FontWeight.Bold else FontWeight.Normal
                                    )
                                    // This weighted spacer takes up the free width, which pushes
                                    // the register and forgot-password links to the end of the
                                    // row.
                                    Spacer(
                                        Modifier
                                            .weight(1f)
                                            .fillMaxWidth()
                                    )

                                    Row(
                                        modifier = Modifier.wrapContentWidth(Alignment.End),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // PASSWORD shows the registration label and SMS shows the
                                        // login label. Either way the tap calls onRegisterToggle,
                                        // which moves PASSWORD or SMS to REGISTER.
                                        Text(
                                            text = if (currentMode == LoginMode.PASSWORD) "立即注册" else "立即登录",
                                            modifier = Modifier.clickable { onRegisterToggle() },
                                            fontSize = TextUnit(13f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium,
                                            color = MaterialTheme.colorScheme.tertiary
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // This link defers to onForgotPasswordClick, which either
                                        // switches mode or starts ForgotPasswordActivity,
                                        // depending on isPageForgotPassword.
                                        Text(
                                            text = "找回密码",
                                            modifier = Modifier.clickable { onForgotPasswordClick() },
                                            fontSize = TextUnit(13f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium,
                                            color = MaterialTheme.colorScheme.tertiary
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.height(24.dp))
                            }

                            // The SMS block repeats the account field from PASSWORD mode and
                            // replaces the password field with a numeric code field that has a
                            // send button.
                            LoginMode.SMS -> {
                                Spacer(modifier = Modifier.height(8.dp))
                                BorderedInputField(
                                    pendingFocus = focusRequester,
                                    leadingIcon = {
                                        Image(
                                            modifier = Modifier
                                                .width(40.dp)
                                                .clickable { onAreaCodeClick() },
                                            painter = icon,
                                            contentDescription = null,
                                            alignment = Alignment.Center,
                                            colorFilter = ColorFilter.tint(hostViewColors.onSurface)
                                        )
                                    },
                                    clearIcon = {
                                        IconButton(onClick = {
                                            account = ""
                                        }) {
                                            Icon(
                                                imageVector = Icons.Filled.Cancel,
                                                contentDescription = null
                                            )
                                        }
                                    }
                                ) {
                                    // Same handling as the PASSWORD account field. Here the '@'
                                    // check can fire: typing "x@" leaves SMS for PASSWORD mode,
                                    // and the block is replaced on the next recomposition.
                                    BasicTextField(
                                        value = account,
                                        onValueChange = { key: String ->
                                            if (key != account) password = ""
                                            account = key
                                            if (key.contains('@') && currentMode == LoginMode.SMS) {
                                                currentMode = LoginMode.PASSWORD
                                            }
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .focusRequester(focusRequester),
                                        textStyle = TextStyle(
                                            color = androidx.compose.material.MaterialTheme.colors.onSurface,
                                            fontSize = TextUnit(16f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium
                                        ),
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Email
                                        ),
                                        singleLine = true,
                                        decorationBox = { innerTextField ->
                                            Box(contentAlignment = Alignment.CenterStart) {
                                                if (account.isEmpty()) {
                                                    Text(
                                                        text = stringResource(id = R.string.please_input_phone_or_email),
                                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                                        color = Color.Gray
                                                    )
                                                }
                                                innerTextField()
                                            }
                                        }
                                    )
                                }
                                // The trailing slot is a send button instead of a clear icon. Its
                                // label doubles as the countdown display.
                                BorderedInputField(
                                    pendingFocus = focusRequester,
                                    clearIcon = {
                                        Button(
                                            shape = RoundedCornerShape(0.dp),
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = MaterialTheme.colorScheme.tertiary
                                            ),
                                            onClick = {
                                                if (remainingSeconds == 0) {
                                                    // Taps are ignored while remainingSeconds is above
                                                    // zero. An account containing '@' requests a mail
                                                    // code, and anything else requests a mobile code.
                                                    // The account is not checked against emailReg or
                                                    // phoneReg before the request.
                                                    if (account.contains('@')) {
                                                        agLoginViewModel.mailCode(account)
                                                    } else {
                                                        agLoginViewModel.mobileCode(account)
                                                    }
                                                    // The countdown restarts at countdownTotal (15). Any
                                                    // previous job is cancelled before a new one is
                                                    // launched, so only the new job counts down.
                                                    remainingSeconds = countdownTotal
                                                    countdownJob?.cancel()
                                                    countdownJob =
                                                        coroutineScope.launch {
                                                            // The loop decrements once per second until zero,
                                                            // which re-enables sending. Example: a tap at 0
                                                            // shows 15s, then 14s, and so on, and the send label
                                                            // returns after about 15 seconds.
                                                            while (remainingSeconds > 0) {
                                                                delay(1000)
                                                                remainingSeconds--
                                                            }
                                                        }
                                                }
                                            }) {
                                            // While counting, the label shows the seconds left
                                            // with an "s" suffix; at zero it shows the send
                                            // string.
                                            Text(
                                                text = if (remainingSeconds > 0) "${remainingSeconds}s" else stringResource(
                                                    id = R.string.send
                                                ),
                                                fontSize = TextUnit(13f, TextUnitType.Sp),
                                                fontWeight = FontWeight.Medium,
                                                color = COLOR_WHITE
                                            )
                                        }
                                    }
                                ) {
                                    BasicTextField(
                                        value = code,
                                        onValueChange = { raw ->
                                            if (raw.length <= 6) {
                                                val newVal = raw.filter { it.isDigit() }
                                                // The completion rule depends on firstTab:
                                                // "wechat_mp" needs exactly 6 digits, "sms" exactly
                                                // 4, and any other value accepts 4 or 6. Example:
                                                // "1234" with firstTab "sms" is complete, and
                                                // "12345" is complete under no rule.
                                                code = newVal
                                                // 位数满足当前验证码类型时提交
                                                val complete = when (LoginConfigKt.LOGIN_CONFIG.firstTab) {
                                                    "wechat_mp" -> newVal.length == 6
                                                    "sms" -> newVal.length == 4
                                                    else -> newVal.length == 4 || newVal.length == 6
                                                }
                                                // Only a complete code is pushed to
                                                // updateVerifyCode, so partial input never reaches
                                                // it. The LaunchedEffect keyed on code separately
                                                // forwards every change while a password exists.
                                                if (complete) {
                                                    agLoginViewModel.updateVerifyCode(newVal)
                                                }
                                            }
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .focusRequester(focusRequester),
                                        textStyle = TextStyle(
                                            color = androidx.compose.material.MaterialTheme.colors.onSurface,
                                            fontSize = TextUnit(16f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium
                                        ),
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Number
                                        ),
                                        singleLine = true,
                                        decorationBox = { innerTextField ->
                                            Box(contentAlignment = Alignment.CenterStart) {
                                                // The hint shows only while code is empty. The
                                                // filtered value is what gets displayed, so typed
                                                // letters never appear.
                                                if (code.isEmpty()) {
                                                    Text(
                                                        text = stringResource(id = R.string.please_input_verity_code),
                                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                                        color = Color.Gray
                                                    )
                                                }
                                                innerTextField()
                                            }
                                        }
                                    )
                                }
                                Spacer(modifier = Modifier.height(24.dp))
                                // This is the same tab and link row as in PASSWORD mode, drawn
                                // again under the code field. Here the SMS tab is the highlighted
                                // one.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        modifier = Modifier.wrapContentWidth(Alignment.Start)
                                            .clickable { onPasswordTabClick() }, text = "账号登录",
                                        color = if (currentMode == LoginMode.PASSWORD || currentMode == LoginMode.REGISTER) outTextColor else outOnSurface,
                                        fontSize = TextUnit(13f, TextUnitType.Sp),
                                        fontWeight = if (currentMode == LoginMode.PASSWORD || currentMode == LoginMode.REGISTER) FontWeight.Bold else FontWeight.Normal
                                    )
                                    Spacer(Modifier.width(12.dp))

                                    // This has the same label rule as smsTabText, based on
                                    // isFreeSmsLogin.
                                    val smsTabText2 =
                                        if (LoginConfigKt.LOGIN_CONFIG.isFreeSmsLogin) "短信登录" else "验证码登录"
                                    Text(
                                        modifier = Modifier.clickable { onSmsTabClick() },
                                        text = smsTabText2,
                                        color = if (currentMode == LoginMode.SMS) outTextColor else outOnSurface,
                                        fontSize = TextUnit(13f, TextUnitType.Sp),
                                        fontWeight = if (currentMode == LoginMode.SMS) FontWeight.Bold else FontWeight.Normal
                                    )
                                    Spacer(
                                        Modifier
                                            .weight(1f)
                                            .fillMaxWidth()
                                    )

                                    Row(
                                        modifier = Modifier.wrapContentWidth(Alignment.End),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // In SMS mode this reads as the login label, and the tap
                                        // moves the sheet to REGISTER through onRegisterToggle.
                                        Text(
                                            text = if (currentMode == LoginMode.PASSWORD) "立即注册" else "立即登录",
                                            modifier = Modifier.clickable { onRegisterToggle() },
                                            fontSize = TextUnit(13f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium,
                                            color = MaterialTheme.colorScheme.tertiary
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Text(
                                            text = "找回密码",
                                            modifier = Modifier.clickable { onForgotPasswordClick() },
                                            fontSize = TextUnit(13f, TextUnitType.Sp),
                                            fontWeight = FontWeight.Medium,
                                            color = MaterialTheme.colorScheme.tertiary
                                        )
                                    }
                                }
                                // This trailing 24dp gap matches the PASSWORD block, keeping the
                                // two blocks the same height below their rows.
                                Spacer(modifier = Modifier.height(24.dp))
                            }
                            LoginMode.FORGOT_PASSWORD -> {}
                        }
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // isArgeed and wxAutoLogining are owned by this lambda and passed down.
                        // AgreementCheckbox reports changes through the two callbacks, which in
                        // turn gate QR and loginWepay entry and hide the QR button.
                        AgreementCheckbox(
                            isAgreed = isArgeed,
                            isWechatLogging = wxAutoLogining,
                            onAgreementChange = { isArgeed = it },
                            onAutoLoginChange = { wxAutoLogining = it })
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    // The card stack and membership prompt are drawn only for bind-only sheets,
                    // and only while isKeyboardVisibleCompose() returns false.
                    if (!isKeyboardVisibleCompose()) {
                        if (isBindWechatOnly) {
                            Column(
                                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Eight mipmap images are passed in order, with each card 140dp in
                                // size.
                                ImageCardStack(
                                    images = listOf(
                                        R.mipmap.vip1,
                                        R.mipmap.vip2,
                                        R.mipmap.vip3,
                                        R.mipmap.vip4,
                                        R.mipmap.vip5,
                                        R.mipmap.vip6,
                                        R.mipmap.vip7,
                                        R.mipmap.vip8
                                    ),
                                    cardSize = 140.dp
                                )
                                // The build flag chooses which membership prompt is shown beneath
                                // the cards.
                                if (BuildConfig.isInternational) {
                                    Text(
                                        text = "享受会员折扣",
                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                } else {
                                    Text(
                                        text = "选择会员类型",
                                        fontSize = TextUnit(14f, TextUnitType.Sp),
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                            }

                        }
                    }

                    Spacer(modifier = Modifier.weight(1f))
                    androidx.compose.material3.Button(
                        onClick = {
                            try {
                                // A tap while agLoginUiState reports isLoading returns without
                                // doing anything, which prevents a second request while one is
                                // running.
                                if (agLoginViewModel.agLoginUiState.value.isLoading) return@Button
                                // QR_CODE mode or a bind-only sheet takes the loginWepay path. An
                                // account matching emailReg or phoneReg after trim is routed by
                                // mode. Any other account, including a blank one, still falls
                                // through to loginbyPwd at the end.
                                if (currentMode == LoginMode.QR_CODE || isBindWechatOnly) {
                                    // 获取 Activity
                                    val weChatActivity =
                                        (context as? android.app.Activity)
                                            ?: ((context as? android.content.ContextWrapper)?.baseContext as? android.app.Activity)
                                            ?: requireActivity()
                                    // This uses the same Activity lookup and loginWepay callback
                                    // handling as onWechatLoginClick. Success refreshes or logs in
                                    // and dismisses, and onResult always clears wxAutoLogining.
                                    Login.loginWepay(
                                        weChatActivity,
                                        isBindWechatOnly,
                                        object : IResponseCallback {
                                            override fun onResult(
                                                statusCode: Int,
                                                msg: String?,
                                                obj: Any?
                                            ) {
                                                // Bind-only sheets force a user-info reload, and
                                                // login sheets run agLoginCallBack. dismiss()
                                                // follows either one.
                                                if (statusCode == IResponseCode.SUCCESS) {
                                                    AnguoAIToolsKt.toastOnUi("登录成功~")
                                                    if (isBindWechatOnly) {
                                                        agLoginViewModel.getUserInfo(
                                                            null,
                                                            null,
                                                            force = true
                                                        )
                                                    } else {
                                                        agLoginViewModel.agLoginCallBack()
                                                    }
                                                    dismiss()
                                                } else {
                                                    AnguoAIToolsKt.toastOnUi("登录失败：$msg")
                                                }
                                                // Reset after both success and failure results, so
                                                // the QR button becomes visible again.
                                                wxAutoLogining = false
                                            }

                                            override fun onLoginFailed(errorMsg: String) {
                                                AnguoAIToolsKt.toastOnUi("登录失败：$errorMsg")
                                            }
                                        })
                                } else if (AnguoAIToolsKt.emailReg(account.trim()) || AnguoAIToolsKt.phoneReg(
                                        account.trim()
                                    )
                                ) {
                                    // inProgressCode is compared with the status in onResult. A
                                    // failure with that status, or with IResponseCode.ERROR, keeps
                                    // the current mode.
                                    val inProgressCode = 1001
                                    // PASSWORD mode, or forcePasswordLogin in any mode except
                                    // REGISTER, logs in by password. Example: forcePasswordLogin
                                    // on in SMS mode calls loginbyPwd, not loginByphone.
                                    if ((currentMode == LoginMode.PASSWORD) || (LoginConfigKt.LOGIN_CONFIG.forcePasswordLogin && currentMode != LoginMode.REGISTER)) {
                                        val api = Login.loginAnc()
                                        // verifycode and time are read from agLoginUiState, which
                                        // earlier view-model calls filled, while code is the local
                                        // field. All values are trimmed, and the password itself
                                        // is not passed here; it reaches the view model through
                                        // updatePassword.
                                        api.loginbyPwd(
                                            account.trim(),
                                            verifycode = agLoginViewModel.agLoginUiState.value.verificationCode.trim(),
                                            code = code.trim(),
                                            time = agLoginViewModel.agLoginUiState.value.encryTime.trim(),
                                            callback = object : IResponseCallback {
                                                override fun onResult(
                                                    statusCode: Int,
                                                    msg: String?,
                                                    obj: Any?
                                                ) {
                                                    // On success, loginCallBack runs before the toast
                                                    // and dismiss() closes the sheet.
                                                    if (statusCode == IResponseCode.SUCCESS) {
                                                        agLoginViewModel.loginCallBack()
                                                        agLoginViewModel.toastMessage("登录成功~")
                                                        dismiss()
                                                    } else {
                                                        agLoginViewModel.toastMessage("登录失败：$msg")
                                                        // Failures always toast first. A status equal to
                                                        // inProgressCode or IResponseCode.ERROR stops there,
                                                        // and so does a config with firstTab "password" and
                                                        // forcePasswordLogin off. Any other failure moves
                                                        // the sheet to PASSWORD mode.
                                                        if (statusCode == inProgressCode || statusCode == IResponseCode.ERROR) return
                                                        if (LoginConfigKt.LOGIN_CONFIG.firstTab == "password" && !LoginConfigKt.LOGIN_CONFIG.forcePasswordLogin) return
                                                        currentMode = LoginMode.PASSWORD
                                                    }
                                                }

                                                // This failure path has no status code, so only the
                                                // config check decides whether to switch to
                                                // PASSWORD.
                                                override fun onLoginFailed(errorMsg: String) {
                                                    agLoginViewModel.toastMessage("登录失败：$errorMsg")
                                                    if (LoginConfigKt.LOGIN_CONFIG.firstTab == "password" && !LoginConfigKt.LOGIN_CONFIG.forcePasswordLogin) return
                                                    currentMode = LoginMode.PASSWORD
                                                }
                                            })
                                    } else if (currentMode == LoginMode.REGISTER) {
                                        // Registration uses the same trimmed inputs as password
                                        // login, with encryTime passed by position as the fourth
                                        // argument.
                                        val api = Login.loginAnc()
                                        api.registerbyPwd(
                                            account.trim(),
                                            verifycode = agLoginViewModel.agLoginUiState.value.verificationCode.trim(),
                                            code = code.trim(),
                                            agLoginViewModel.agLoginUiState.value.encryTime.trim(),
                                            callback = object : IResponseCallback {
                                                override fun onResult(
                                                    statusCode: Int,
                                                    msg: String?,
                                                    obj: Any?
                                                ) {
                                                    // On success the user is logged in through
                                                    // loginCallBack and the sheet closes. On failure it
                                                    // only toasts and stays in REGISTER mode.
                                                    if (statusCode == IResponseCode.SUCCESS) {
                                                        agLoginViewModel.loginCallBack()
                                                        agLoginViewModel.toastMessage("注册成功~")
                                                        dismiss()
                                                    } else {
                                                        agLoginViewModel.toastMessage("注册失败：$msg")
                                                    }
                                                }

                                                override fun onLoginFailed(errorMsg: String) {
                                                    agLoginViewModel.toastMessage("注册失败：$errorMsg")
                                                }
                                            })
                                    } else {
                                        // This branch is reached in SMS or FORGOT_PASSWORD mode
                                        // when forcePasswordLogin is off. The phone login is
                                        // handed to the view model with the host activity.
                                        agLoginViewModel.loginByphone(requireActivity())
                                    }
                                } else {
                                    // Accounts matching neither emailReg nor phoneReg still call
                                    // loginbyPwd with the trimmed account. Success and failure are
                                    // handled exactly as in the password branch above.
                                    val inProgressCode2 = 1001
                                    val api2 = Login.loginAnc()
                                    api2.loginbyPwd(
                                        account.trim(),
                                        verifycode = agLoginViewModel.agLoginUiState.value.verificationCode.trim(),
                                        code = code.trim(),
                                        time = agLoginViewModel.agLoginUiState.value.encryTime.trim(),
                                        callback = object : IResponseCallback {
                                            override fun onResult(
                                                statusCode: Int,
                                                msg: String?,
                                                obj: Any?
                                            ) {
                                                if (statusCode == IResponseCode.SUCCESS) {
                                                    agLoginViewModel.loginCallBack()
                                                    agLoginViewModel.toastMessage("登录成功~")
                                                    dismiss()
                                                } else {
                                                    agLoginViewModel.toastMessage("登录失败：$msg")
                                                    // Same rule as above: an in-progress or ERROR
                                                    // status, or a config with firstTab "password" and
                                                    // forcePasswordLogin off, keeps the current mode.
                                                    // Any other failure switches to PASSWORD.
                                                    if (statusCode == inProgressCode2 || statusCode == IResponseCode.ERROR) return
                                                    if (LoginConfigKt.LOGIN_CONFIG.firstTab == "password" && !LoginConfigKt.LOGIN_CONFIG.forcePasswordLogin) return
                                                    currentMode = LoginMode.PASSWORD
                                                }
                                            }

                                            // As above, only the config check decides whether this
                                            // failure moves the sheet to PASSWORD mode.
                                            override fun onLoginFailed(errorMsg: String) {
                                                agLoginViewModel.toastMessage("登录失败：$errorMsg")
                                                if (LoginConfigKt.LOGIN_CONFIG.firstTab == "password" && !LoginConfigKt.LOGIN_CONFIG.forcePasswordLogin) return
                                                currentMode = LoginMode.PASSWORD
                                            }
                                        })
                                }
                            } catch (_: Throwable) {
                            }
                        },
                        contentPadding = PaddingValues(vertical = 12.dp),
                        modifier = Modifier
                            .fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AnguoAIToolUITheme.colorScheme.primary,
                            contentColor = Color.White
                        ),
                    ) {
                        // Bind-only sheets always show the membership label, whatever the mode.
                        // REGISTER and FORGOT_PASSWORD have their own labels, and every other mode
                        // shows the login label.
                        val btnText =
                            if (isBindWechatOnly) "开通会员" else when (currentMode) {
                                LoginMode.REGISTER -> "立即注册"
                                LoginMode.FORGOT_PASSWORD -> "重置密码"
                                else -> "立即登录"
                            }
                        Text(text = btnText, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                }
            }
        }
}
