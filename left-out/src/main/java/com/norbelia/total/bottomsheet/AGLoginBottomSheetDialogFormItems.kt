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
