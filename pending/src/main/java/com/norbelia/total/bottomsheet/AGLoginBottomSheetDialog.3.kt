/*
 * Renders the body of a login bottom sheet in Compose, switching by a LoginMode value among
 * password, SMS code, registration, password-reset and WeChat QR-code layouts. The function keeps
 * no state of its own. Every text value, flag and counter arrives as a parameter, and every edit
 * leaves through a callback or a write to a passed MutableState, so the caller owns the current
 * mode and the field contents. There are two layouts: a form branch for every mode except QR_CODE,
 * and a QR branch that reads the bitmap and status states and writes only the retry counter. The
 * enclosing dialog, reached through agLoginBottomSheetDialog, supplies the region picker, the
 * WeChat actions, the QR refresh and its isBindWechatOnly flag.
 */
package com.norbelia.total.bottomsheet

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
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
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.ui.AG_COLOR_MAIN
import com.norbelia.total.ui.COLOR_3D659F
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.utils.AGLoginUtils
import unnamed.PrivacyPolicyCheckbox

/**
 * Bottom-sheet dialog whose content item reads isBindWechatOnly back through the
 * agLoginBottomSheetDialog parameter. When the flag is true, the QR panel uses the bind wording
 * and leaves out both ways back to password login, so this item offers no exit from the QR layout.
 */
class AGLoginBottomSheetDialog(private val isBindWechatOnly: Boolean) : AGComposeBottomRightCloseSheetDialog() {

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
                    text = stringResource(if (agLoginBottomSheetDialog.isBindWechatOnly) R.string.bind_wechat_scan_title else R.string.scan_login_unified_title),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colors.onSurface
                )
                if (!agLoginBottomSheetDialog.isBindWechatOnly) {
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
                text = stringResource(if (agLoginBottomSheetDialog.isBindWechatOnly) R.string.bind_wechat_scan_tip else R.string.wechat_scan_login_tip),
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
            // The refresh button shows only when a code is drawn and its status is waiting. It
            // passes the bitmap state holder itself, not its current value, to getWxQrCode on the
            // dialog.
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
                    Text(text = stringResource(R.string.refresh_qrcode))
                }
                Spacer(Modifier.height(12.dp))
            }
            // Outside bind mode, a full-width button switches to PASSWORD, the same move as the
            // header link above.
            if (!agLoginBottomSheetDialog.isBindWechatOnly) {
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
}
