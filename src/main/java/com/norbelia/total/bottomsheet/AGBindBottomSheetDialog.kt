/*
 * Shows a bottom sheet where a user who signed in through a third-party account enters a phone
 * number and verification code, then links that account to the phone login. Remembered Compose
 * state drives both the form and a LaunchedEffect that submits the code automatically. The send
 * button asks the login view model to deliver a code, then starts a 60-second countdown that
 * disables the button. Every submission goes through triggerLogin, which runs phone login, then
 * the third-party bind, then stores the token, fetches user info, notifies listeners and dismisses
 * the sheet. The fragment lifecycle loads Country data in onCreate and releases it in onDestroy.
 */
package com.norbelia.total.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import com.norbelia.total.R
import com.norbelia.total.bean.ThirdParty
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.compose.weight.NetworkImage
import com.norbelia.total.country.Country
import com.norbelia.total.ui.AG_COLOR_MAIN
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.ui.SizeBox
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.ui.compose.components.AGVerifyCodeDeliveryBanner
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGThirtyViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.toast.Toaster
import java.io.IOException
import org.json.JSONException
import unnamed.PrivacyPolicyCheckbox
import kotlinx.coroutines.delay

/**
 * “绑定手机号”底部弹窗（Compose 版本）。
 *
 * 用户完成手机号验证后，完成第三方账号与手机号的绑定，并回调登录成功结果。
 *
 * @param thirdParty 第三方用户信息（包含昵称、头像、openid 等）
 * @param onLoginSuccess 绑定并登录成功后的回调，回传 [V2LoginData]
 */
class AGBindBottomSheetDialog(
    var thirdParty: ThirdParty = ThirdParty(),
    var onLoginSuccess: (V2LoginData) -> Unit = { _ -> },
) : AGComposeBottomRightCloseSheetDialog() {

    // All three view models come from activityViewModels, so they are scoped to the host activity
    // and share state, such as areaCode, with the screen that opened the sheet. They can only be
    // read once the fragment is attached.
    val agLoginViewModel: AGLoginViewModel by activityViewModels()
    val mWechatViewModel: AGThirtyViewModel by activityViewModels()
    val mUserViewModel: AGUserViewModel by activityViewModels()

    // The getter builds a new lambda on every read. The form state lives in remember calls inside
    // the composition, so it survives recomposition but starts fresh in a new composition.
    override val bottomContent: @Composable ColumnScope.() -> Unit
        get() = {
            Column {
                // The phone field is pre-filled from AGV2UserUtils.loginPhone. It is read only
                // once, when this state is first remembered.
                val (phoneNumber, setPhoneNumber) = remember { mutableStateOf(AGV2UserUtils.loginPhone) }
                // A countdown of 0 enables the send button. A positive value is the number of
                // seconds left, shown on the button instead of the send label.
                val (countdown, setCountdown) = remember { mutableStateOf(0) }
                // Holds the channel string that the send callback reports. While it is empty, the
                // delivery banner stays hidden.
                val (deliveryTarget, setDeliveryTarget) = remember { mutableStateOf("") }
                val (verificationCode, setVerificationCode) = remember { mutableStateOf("") }
                // Stops a second submission while one is running. It is set true before login
                // starts and set false again when the login, the bind or the user-info request
                // fails. On success it stays true, because the sheet dismisses itself.
                val (isInCoroutine, setIsInCoroutine) = remember { mutableStateOf(false) }
                val context = LocalContext.current
                val phoneFocusRequester = remember { FocusRequester() }
                val keyboard = LocalSoftwareKeyboardController.current
                val verificationCodeFocusRequester = remember { FocusRequester() }
                val isChecked = remember { mutableStateOf(false) }
                val isLoading = remember { mutableStateOf(false) }

                // Does nothing unless no request is running, the privacy box is checked and the
                // phone has at least 7 characters. It is called by both the auto-submit effect and
                // the bind button. The order is fixed: bind needs the phone login to succeed
                // first, and getUserInfo runs only after the bind token is stored.
                val triggerLogin: (String) -> Unit = { code ->
                    if (!isInCoroutine && isChecked.value && phoneNumber.length > 6) {
                        setIsInCoroutine(true)
                        // On login error, the callback shows the message, clears the code, clears
                        // the in-progress flag and refocuses the code field so the user can
                        // retype. Clearing the code restarts the LaunchedEffect with an empty
                        // string, and that run returns early.
                        // A failed bind or user-info request shows its message and clears the flag,
                        // so the user can submit again.
                        val onBindFailed: (String) -> Unit = { message ->
                            Toaster.k(message)
                            setIsInCoroutine(false)
                        }
                        agLoginViewModel.login(phoneNumber, code, agLoginViewModel.areaCode.value, onSuccess = {
                            mWechatViewModel.bind(
                                loginType = thirdParty.loginType.ifBlank { "wechat" },
                                imageUrl = if (thirdParty.qiniuUrl.isBlank()) thirdParty.headimgurl else thirdParty.qiniuUrl,
                                nickName = thirdParty.nickname,
                                openid = thirdParty.openid,
                                unionid = thirdParty.unionid,
                                onBindSuccess = { data ->
                                    Toaster.k(getString(R.string.login_success))
                                    TokenManager.setToken(data.token)
                                    mUserViewModel.getUserInfoWithError(onSuccess = { info ->
                                        AGLoginManager.notifyLoginSuccess(info)
                                        onLoginSuccess(data)
                                        dismiss()
                                    }, onError = onBindFailed)
                                },
                                onBindError = onBindFailed
                            )
                        }, onError = { _, message ->
                            Toaster.k(message)
                            setVerificationCode("")
                            setIsInCoroutine(false)
                            verificationCodeFocusRequester.requestFocus()
                        }, syncUserInfo = false)
                    }
                }

                // 验证码满 6 位立即提交，满 4 位时稍等片刻再提交
                LaunchedEffect(verificationCode) {
                    // The effect restarts whenever verificationCode changes, and these early
                    // returns mirror the guard in triggerLogin. Example: typing "1234" starts a
                    // 600 ms wait. Typing a fifth digit cancels that run, so the 4-digit submit
                    // never happens. Reaching "123456" then submits at once.
                    when {
                        isInCoroutine -> return@LaunchedEffect
                        !isChecked.value -> return@LaunchedEffect
                        phoneNumber.length <= 6 -> return@LaunchedEffect
                        verificationCode.length == 6 -> {
                            triggerLogin(verificationCode)
                            return@LaunchedEffect
                        }
                        // The pause lets a user who is typing a 6-digit code keep going. Any edit
                        // during the delay cancels this coroutine, so the 4-digit code is
                        // submitted only if the field stays unchanged for 600 ms.
                        verificationCode.length == 4 -> delay(600)
                        else -> return@LaunchedEffect
                    }
                    if (verificationCode.length == 4) {
                        triggerLogin(verificationCode)
                    }
                }

                // The whole form is a single LazyColumn item. It scrolls as one block when the
                // keyboard resizes the window.
                LazyColumn {
                    item {
                        Spacer(modifier = Modifier.height(30.dp))
                        Text(
                            text = stringResource(R.string.bind_phone),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Row(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The avatar always shows headimgurl. The bind call sends qiniuUrl
                            // instead whenever qiniuUrl is not blank.
                            NetworkImage(
                                thirdParty.headimgurl,
                                stringResource(R.string.person_avatar),
                                Modifier.size(40.dp)
                            )
                            SizeBox(10)
                            Text(
                                text = thirdParty.nickname,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Medium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                        }

                        Spacer(modifier = Modifier.height(30.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Tapping the button hands the activity to checkoutAreaCode for
                            // choosing an area code. The label shows the current areaCode.value
                            // with a leading plus, and the same value is passed to both login and
                            // code sending.
                            ElevatedButton(
                                onClick = {
                                    agLoginViewModel.checkoutAreaCode(requireActivity())
                                },
                                modifier = Modifier.padding(end = 10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = AG_COLOR_MAIN,
                                    contentColor = Color.White
                                )
                            ) {
                                Text(
                                    text = "+${agLoginViewModel.areaCode.value}",
                                    color = COLOR_WHITE,
                                    fontSize = 18.sp
                                )
                            }
                            // The phone field takes any text. Numeric checks happen only when the
                            // send button is pressed, and the length check happens in the submit
                            // guards.
                            AGPrivacySafeTextFieldContainer(
                                stringResource(R.string.please_input_your_phone),
                                Modifier.weight(1f),
                                phoneNumber
                            ) {
                                TextField(
                                    value = phoneNumber,
                                    onValueChange = setPhoneNumber,
                                    label = { Text(stringResource(R.string.please_input_your_phone)) },
                                    placeholder = { Text(stringResource(R.string.please_input_your_phone)) },
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Phone
                                    ),
                                    singleLine = true,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .focusRequester(phoneFocusRequester)
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start
                        ) {
                            AGPrivacySafeTextFieldContainer(
                                stringResource(R.string.please_input_verity_code),
                                Modifier.weight(1f),
                                verificationCode
                            ) {
                                TextField(
                                    value = verificationCode,
                                    onValueChange = {
                                        if (it.length <= 6 && it.all { ch -> ch.isDigit() }) {
                                            setVerificationCode(it)
                                        }
                                    },
                                    label = { Text(stringResource(R.string.please_input_verity_code)) },
                                    placeholder = { Text(stringResource(R.string.please_input_verity_code)) },
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Number
                                    ),
                                    singleLine = true,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .focusRequester(verificationCodeFocusRequester)
                                )
                            }
                            // toLongOrNull rejects any value that is not all digits, such as "138
                            // 0000" or "+86…". A blank field also fails this check, so it never
                            // reaches the network.
                            Button(
                                onClick = {
                                    if (phoneNumber.toLongOrNull() == null) {
                                        Toaster.k(getString(R.string.phone_error))
                                        return@Button
                                    }
                                    if (phoneNumber == "13000000000") {
                                        Toaster.k(getString(R.string.super_phone))
                                        return@Button
                                    }
                                    agLoginViewModel.sendPhoneCodePriorityWeChat(
                                        phoneNumber,
                                        agLoginViewModel.areaCode.value,
                                        "bind_phone",
                                        !AGLoginUtils.isWeChatInstalled(requireContext()),
                                        { channel, _ ->
                                            setDeliveryTarget(channel)
                                            // The focus and keyboard move to the code field right
                                            // after sending, so the user can type the code at
                                            // once. That typing then feeds the auto-submit effect.
                                            verificationCodeFocusRequester.requestFocus()
                                            keyboard?.show()
                                            Toaster.k(
                                                getString(
                                                    when (channel) {
                                                        "wechat_mp" -> R.string.wechat_code_sent_to_mp_notice
                                                        else -> R.string.send_sms_success
                                                    }
                                                )
                                            )
                                            // This counts down from 60. onTick stores the
                                            // remaining seconds, which disables and dims the
                                            // button. onFinish resets the count to 0, which
                                            // enables the button again.
                                            agLoginViewModel.countDownCoroutines(
                                                60,
                                                onTick = { setCountdown(it) },
                                                onFinish = { setCountdown(0) }
                                            )
                                        }
                                    )
                                },
                                modifier = Modifier.padding(start = 10.dp),
                                enabled = countdown == 0,  // 根据倒计时状态控制按钮是否禁用
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (countdown == 0) COLOR_579647 else COLOR_579647.copy(
                                        alpha = 0.5f
                                    ),
                                    contentColor = Color.White
                                )
                            ) {
                                // While counting down, the label reads like "42 s". At 0 it shows
                                // the send string.
                                Text(
                                    text = if (countdown > 0) "$countdown s" else getString(R.string.send),
                                    color = COLOR_WHITE, fontSize = 18.sp
                                )
                            }
                        }
                        // The banner appears after the first successful send and stays for the
                        // rest of the sheet's life. Each later send replaces the channel it shows.
                        if (deliveryTarget.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            AGVerifyCodeDeliveryBanner(deliveryTarget)
                        }
                        Spacer(modifier = Modifier.height(30.dp))

                        // The checkbox receives the MutableState itself, so ticking it changes
                        // isChecked directly. Both the submit guards and the bind button's enabled
                        // state read that value.
                        PrivacyPolicyCheckbox(isChecked)

                        Spacer(modifier = Modifier.height(30.dp))

                        // The button is enabled only for a 4- or 6-digit code. Example: phone
                        // "1380000" (7 characters) with code "12345" stays disabled, while "1234"
                        // enables it.
                        val isLoginEnabled = isChecked.value && phoneNumber.length > 6 &&
                                (verificationCode.length == 4 || verificationCode.length == 6)
                        // When the box is checked, this calls triggerLogin, which applies its own
                        // guard and ignores taps while a request is running. Otherwise it shows
                        // the privacy reminder.
                        Button(
                            onClick = {
                                if (isChecked.value) {
                                    triggerLogin(verificationCode)
                                } else {
                                    Toaster.k(getString(R.string.please_agree_privacy_policy))
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = isLoginEnabled,
                            shape = RoundedCornerShape(50),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (isLoginEnabled) AG_COLOR_MAIN else AG_COLOR_MAIN.copy(
                                    alpha = 0.5f
                                )
                            ),
                            contentPadding = PaddingValues(12.dp, 16.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.bind),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // 弹窗出现后聚焦手机号输入框、弹出键盘并完全展开
                LaunchedEffect(Unit) {
                    // Keyed on Unit, this runs once when the content enters composition. It
                    // focuses the phone field, shows the keyboard and forces the sheet fully
                    // expanded so the fields are not hidden behind a half-open sheet. The cast
                    // requires the dialog to exist and to be a BottomSheetDialog; otherwise it
                    // throws.
                    phoneFocusRequester.requestFocus()
                    keyboard?.show()
                    (dialog!! as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }

    // IO or JSON errors while loading Country data are printed and swallowed, so the sheet still
    // opens without that data.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Country.load(requireContext())
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The style is set in onCreate so it is in place before onCreateDialog builds the dialog
        // with this theme.
        setStyle(STYLE_NORMAL, R.style.AGBottomSheetDialog)
    }

    // The resize mode is set on both the host activity window and the dialog window. Opening the
    // keyboard then shrinks the layout instead of covering the code field and buttons.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        dialog?.window
            ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialog
    }

    override fun onDestroy() {
        // This releases what Country.load set up in onCreate, so each sheet instance pairs one
        // load with one destroy.
        Country.destroy()
        super.onDestroy()
    }
}

/*
 * Supplies the text for the phone login sheet: two hint and placeholder pairs that show the same
 * prompt strings, and a white login caption. They use Material 3 Text, so unset styling comes from
 * the Material 3 theme.
 */

@Composable
private fun verityCodeHint() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun phoneHint() {
    Text(text = stringResource(R.string.please_input_your_phone))
}

@Composable
private fun verityCodePlaceholder() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun phonePlaceholder() {
    Text(text = stringResource(R.string.please_input_your_phone))
}

@Composable
private fun RowScope.loginButtonLabel() {
    Text(
        text = stringResource(R.string.login),
        color = COLOR_WHITE,
        fontSize = 18.sp,
    )
}
