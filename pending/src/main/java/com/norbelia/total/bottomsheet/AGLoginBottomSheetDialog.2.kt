/*
 * Draws parts of a login bottom sheet in Compose: a hint row shown after a verification code is
 * sent, and a lazy-list helper that puts the whole login form into the list. The hint picks one of
 * three layouts from the loginType string and, in its fallback, from the LoginMode. It holds no
 * state of its own and reports taps only through the callbacks it is given. loginFormItems passes
 * its thirty arguments unchanged to LoginFormItem, so the caller owns the form state and the
 * callbacks that the form and the hint share.
 */
package com.norbelia.total.bottomsheet

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.ui.COLOR_3D659F
import com.norbelia.total.ui.COLOR_579647

/**
 * Builds on AGComposeBottomRightCloseSheetDialog; both members shown are private, so only code
 * inside this class can call them.
 */
class AGLoginBottomSheetDialog : AGComposeBottomRightCloseSheetDialog() {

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

    /* 登录表单列表项 */
    private fun LazyListScope.loginFormItems(
        mode: LoginMode,
        dialog: AGLoginBottomSheetDialog,
        onLoginClick: (Boolean) -> Unit,
        isLoggingIn: Boolean,
        onRegister: (String, String) -> Unit,
        isRegistering: Boolean,
        usernameOrPhone: String,
        passwordVisible: MutableState<Boolean>,
        codeOrPassword: String,
        agreePrivacy: Boolean,
        loginType: String,
        email: String,
        onUsernameOrPhoneChange: (String) -> Unit,
        onCodeOrPasswordChange: (String) -> Unit,
        registerAgreed: MutableState<Boolean>,
        agreedNetRegister: MutableState<Boolean>,
        agreedEmail: MutableState<Boolean>,
        onAgreePrivacyChange: (Boolean) -> Unit,
        onEmailChange: (String) -> Unit,
        passwordFocusRequester: FocusRequester,
        usernameFocusRequester: FocusRequester,
        canCountdown: (String) -> Boolean,
        countdownSeconds: MutableState<Int>,
        currentLoginType: Int,
        onCountdownFinished: () -> Unit,
        onForceSmsChange: (Boolean) -> Unit,
        codeWeChatRedirectUrl: String,
        wechatMpLoginEnabled: MutableState<Boolean>,
        onLoginTypeChange: (String) -> Unit,
        context: Context,
    ) {
        // The form goes into a single item, so the lazy list lays it out and recomposes it as one
        // element instead of field by field.
        item {
            // The arguments are passed by position. Many neighbours share a type (String,
            // MutableState<Boolean>, FocusRequester), so reordering either this list or
            // LoginFormItem's parameters would still compile but silently swap values, for example
            // usernameOrPhone and codeOrPassword, or the three agreement flags.
            LoginFormItem(
                mode, dialog, onLoginClick, isLoggingIn, onRegister, isRegistering, usernameOrPhone,
                passwordVisible, codeOrPassword, agreePrivacy, loginType, email, onUsernameOrPhoneChange,
                onCodeOrPasswordChange, registerAgreed, agreedNetRegister, agreedEmail, onAgreePrivacyChange,
                onEmailChange, passwordFocusRequester, usernameFocusRequester, canCountdown, countdownSeconds,
                currentLoginType, onCountdownFinished, onForceSmsChange, codeWeChatRedirectUrl,
                wechatMpLoginEnabled, onLoginTypeChange, context,
            )
        }
    }
}
