/*
 * Builds the forgot-password form, which asks for a verification code and a new password typed
 * twice, and drives the reset through ForgotPasswordViewModel. The send button asks the view model
 * to deliver a code, records where it went, and starts a 60-step countdown that disables the
 * button until it ends. The submit button checks the two passwords and the input lengths locally,
 * then calls forgetPassword and closes the activity when that call succeeds. All form state is
 * held in remembered Compose state inside this one function.
 */
package com.norbelia.total.activity.ui.screen

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.ui.compose.components.AGVerifyCodeDeliveryBanner
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.ForgotPasswordViewModel
import com.hjq.toast.Toaster

@Composable
fun ForgotPasswordScreen(
    forgotPasswordViewModel: ForgotPasswordViewModel,
    userViewModel: AGUserViewModel,
    activity: Activity
) {
    // The phone the code goes to: the stored account's, else the one typed in the field that shows
    // when no account is known.
    val phoneNumber = remember { mutableStateOf(AGV2UserUtils.loginPhone) }
    val verificationCode = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // One flag serves both password fields, so the eye icon on either field shows or hides both at
    // once.
    val passwordVisible = remember { mutableStateOf(false) }

    // Holds the delivery channel returned by the send-code callback. It stays empty until a code
    // has been sent, and the delivery banner is shown only once it is non-empty.
    var code_sent_to = remember { mutableStateOf("") }

    // 倒计时状态
    var countdown by remember { mutableIntStateOf(0) } // 0 表示倒计时结束

    // Resolves the toast messages inside click handlers, which run outside composition where
    // stringResource cannot be called.
    val context = LocalContext.current

    // Reads the LiveData's current value directly. A null value hides the area code and phone
    // number row.
    val info = userViewModel.userLiveData.value

    AGBack(titleRes = R.string.forget_password, columnContent = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            // Shows the stored area code next to the bold phone number so the user can see which
            // account is being reset.
            if (info == null) {
                OutlinedTextField(
                    value = phoneNumber.value,
                    onValueChange = { phoneNumber.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.please_input_your_phone)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                )
            }
            info?.let {
                Row(
                  modifier = Modifier.fillMaxWidth()
                ){
                    Text(
                        text = it.area_code,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = it.phone_number,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold)
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            //验证码输入与发送按钮
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start
            ) {

                // weight(1f) lets the code field take all the row width the send button leaves
                // free.
                AGPrivacySafeTextFieldContainer(
                    stringResource(R.string.verification_code),
                    modifier = Modifier.weight(1f),
                    value = verificationCode.value
                ) {
                    OutlinedTextField(
                        value = verificationCode.value,
                        onValueChange = { verificationCode.value = it},
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.verification_code)) },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        )
                    )
                }

                //发送验证码按钮
                Button(
                    onClick = {
                        if (phoneNumber.value.toLongOrNull() == null) {
                            // A value that does not parse as a Long, including an empty one, is
                            // rejected here, and the request is never sent.
                            Toaster.k(context.getString(R.string.phone_error))
                        } else if (phoneNumber.value == "10000000000") {
                            // This exact number string stops here with its own message instead of
                            // triggering a send.
                            Toaster.k(context.getString(R.string.super_phone))
                        } else {
                            // Passes the view model's current area code and the "reset" purpose.
                            // The callback receives the channel the code actually went to.
                            forgotPasswordViewModel.sendCodePriorityWeChat(phoneNumber.value, forgotPasswordViewModel.areaCode.value, "reset") { sentTo ->
                                code_sent_to.value = sentTo
                                // A "wechat_mp" result picks the WeChat notice text. Any other
                                // channel gets the generic SMS success text.
                                val msg = context.getString(
                                    if (sentTo == "wechat_mp")
                                        R.string.wechat_code_sent_to_mp_notice
                                    else
                                        R.string.send_sms_success
                                )
                                Toaster.k(msg)
                                // The countdown starts only after a send succeeds. Each tick
                                // writes into countdown, which disables the button, fades its
                                // colour to half alpha and changes its label.
                                forgotPasswordViewModel.countDownCoroutines(60, { current ->
                                    countdown = current
                                }) {
                                    // Resetting to 0 in the finish callback makes the button
                                    // usable again. Zero is the single value the enabled check and
                                    // the colour choice test for.
                                    countdown = 0
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .padding(start = 10.dp),
                    enabled = countdown == 0, // 倒计时结束时按钮可用
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (countdown == 0) COLOR_579647 else COLOR_579647.copy(alpha = 0.5f),
                        contentColor = Color.White
                    )
                ) {
                    // Shows the seconds left, for example "60 s" right after a send, and goes back
                    // to the send text once countdown reaches 0.
                    Text(
                        text = if (countdown > 0) "$countdown s" else context.getString(R.string.send),
                        color = COLOR_WHITE,
                        fontSize = 18.sp
                    )
                }
            }

            // The banner and its spacer appear only after a successful send, so the layout stays
            // compact before that.
            if (code_sent_to.value.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                AGVerifyCodeDeliveryBanner(verifyWay = code_sent_to.value)
            }

            Spacer(modifier = Modifier.height(8.dp))
            // Full-width wrapper for the new-password field, labelled with the same string the
            // field uses.
            AGPrivacySafeTextFieldContainer(
                stringResource(R.string.new_password),
                modifier = Modifier.fillMaxWidth(),
                value = newPassword.value
            ) {
                // The password keyboard type plus the shared visibility flag decide whether the
                // typed characters are masked.
                OutlinedTextField(
                    value = newPassword.value,
                    onValueChange = { newPassword.value = it},
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.new_password)) },
                    trailingIcon = {
                        IconButton(
                            onClick = { passwordVisible.value = !passwordVisible.value }
                        ) {
                            // The icon shows the current visibility state: Visibility when the
                            // text is shown, VisibilityOff when it is masked.
                            Icon(
                                imageVector = if (passwordVisible.value) {
                                    Icons.Filled.Visibility
                                } else {
                                    Icons.Filled.VisibilityOff
                                },
                                contentDescription = ""
                            )
                        }
                    },
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    )
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
            AGPrivacySafeTextFieldContainer(
                stringResource(R.string.confirm_new_password),
                modifier = Modifier.fillMaxWidth(),
                value = confirmPassword.value
            ) {
                // Mirrors the new-password field but writes to confirmPassword. Both values are
                // compared on submit.
                OutlinedTextField(
                    value = confirmPassword.value,
                    onValueChange = { confirmPassword.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.confirm_new_password)) },
                    trailingIcon = {
                        IconButton(
                            onClick = { passwordVisible.value = !passwordVisible.value }
                        ) {
                            Icon(
                                imageVector = if (passwordVisible.value) {
                                    Icons.Filled.Visibility
                                } else {
                                    Icons.Filled.VisibilityOff
                                },
                                contentDescription = ""
                            )
                        }
                    },
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    )
                )
            }



            Spacer(modifier = Modifier.height(8.dp))
            // This hint matches the six-character minimum that the submit handler enforces.
            Text(text = stringResource(R.string.password_min_6_char), style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.height(16.dp))
            // Checks run in a fixed order: matching passwords first, then the lengths, and only
            // then the network call.
            Button(
                onClick = {
                    if (newPassword.value != confirmPassword.value) {
                        // Mismatched passwords return early, so the length check and the request
                        // are skipped entirely.
                        Toaster.i(R.string.passwords_do_not_match)
                        return@Button
                    }

                    if (verificationCode.value.length >= 4 && newPassword.value.length >=6){
                        // Both limits must hold: a code of at least 4 characters and a password of
                        // at least 6. For example, code "1234" with password "abcdef" passes,
                        // while "123" with "abcdef" fails.
                        forgotPasswordViewModel.forgetPassword(verificationCode.value, newPassword.value) {
                            Toaster.i(R.string.password_reset_success)
                            // The activity is closed only from the success callback, so a failed
                            // reset leaves the form open with its input intact.
                            activity.finish()
                        }
                    } else {
                        // This message appears whenever either length limit fails, including when
                        // only the code is too short.
                        Toaster.i(R.string.password_too_short)
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.submit))
            }

        }
    })
}
