/*
 * Lets the user change the account phone number in two steps: enter an area code and a new number
 * to request a verification code, then enter that code and submit. Text inputs live in local
 * remembered state, while the view model exposes the modification state, current user info, resend
 * countdown and delivery channel as flows that drive recomposition. One effect turns each new
 * modification state into toasts and follow-up calls: it resets the state after errors, reveals
 * the code step after CodeSent, and refreshes the user profile before finishing after Success. The
 * code field and submit button only appear once a send has produced CodeSent.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.ui.compose.components.AGVerifyCodeDeliveryBanner
import com.norbelia.total.viewmodel.AGModifyPhoneViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.ModificationState
import com.hjq.toast.Toaster

/**
 * viewModel owns sending, submitting and the countdown; userInfoViewModel is used only to reload
 * the profile after a successful change; onFinish is the caller's exit action, invoked after that
 * reload.
 */
@Composable
fun AGModifyPhoneScreen(
    viewModel: AGModifyPhoneViewModel,
    userInfoViewModel: AGUserViewModel,
    onFinish: () -> Unit
) {
    // Held with remember, so the typed values survive recomposition but are rebuilt empty on a
    // configuration change.
    var newPhone by remember { mutableStateOf("") }
    var verifyCode by remember { mutableStateOf("") }
    // Only sendVerificationCode receives this value; modifyPhoneNumber is called with the number
    // and code alone.
    var areaCode by remember { mutableStateOf("86") } // Default to China

    val modificationState by viewModel.modificationState.collectAsState()
    val currentUserInfo by viewModel.userInfo.collectAsState()
    val countdown by viewModel.countdown.collectAsState()
    val lastDeliveryChannel by viewModel.lastDeliveryChannel.collectAsState()
    // Set to true once and never cleared here, so later errors or edits to the number keep the
    // code step visible.
    var codeSent by remember { mutableStateOf(false) }

    // Effect to handle side-effects like showing toasts and navigating back on success.
    LaunchedEffect(modificationState) {
        // The effect restarts only when modificationState changes to an unequal value, so the same
        // state arriving twice in a row would not toast again.
        when (val state = modificationState) {
            is ModificationState.Success -> {
                Toaster.i(R.string.phone_modified_successfully)
                // Refresh user info and then finish.
                userInfoViewModel.getUserInfo { onFinish() }
            }
            is ModificationState.Error -> {
                // Error carries a string resource id, while ErrorStrMsg carries ready-made text,
                // hence the two different Toaster calls.
                Toaster.i(state.messageId)
                // Resetting moves the state away from Error, so a later identical error counts as
                // a change and triggers this effect again.
                viewModel.resetModificationState()
            }
            is ModificationState.ErrorStrMsg -> {
                Toaster.k(state.message)
                viewModel.resetModificationState()
            }
            is ModificationState.CodeSent -> {
                codeSent = true
                // lastDeliveryChannel is read when CodeSent is observed; the effect is not keyed
                // on it, so a later change of channel alone shows no toast.
                if (lastDeliveryChannel == "wechat_mp") {
                    Toaster.i(R.string.wechat_code_sent_to_mp_notice)
                } else {
                    Toaster.i(R.string.send_sms_success)
                }
            }
            else -> {
                // No action needed for other states
            }
        }
    }

    AGBack(titleRes = R.string.modify_phone, columnContent = {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The current number block is skipped entirely while userInfo is null, for example
            // before the profile has loaded.
            currentUserInfo?.let {
                Text(
                    text = stringResource(id = R.string.current_phone_number),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = it.formatPhone,
                    fontSize = 20.sp,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))

            // Area code and Phone number input
            Row(modifier = Modifier.fillMaxWidth()) {
                // Weights 1f and 2f give the area code one third of the row's width and the new
                // number two thirds.
                AGPrivacySafeTextFieldContainer(
                    hint = stringResource(id = R.string.area_code),
                    containerModifier = Modifier.weight(1f),
                    currentValue = areaCode
                ) {
                    OutlinedTextField(
                        value = areaCode,
                        onValueChange = { areaCode = it },
                        label = { Text(stringResource(id = R.string.area_code)) },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))

                AGPrivacySafeTextFieldContainer(
                    hint = stringResource(id = R.string.new_phone_number),
                    containerModifier = Modifier.weight(2f),
                    currentValue = newPhone
                ) {
                    OutlinedTextField(
                        value = newPhone,
                        onValueChange = { newPhone = it },
                        label = { Text(stringResource(id = R.string.new_phone_number)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Send code button - show only when phone number is not empty
            AnimatedVisibility(visible = newPhone.isNotBlank()) {
                Button(
                    onClick = {
                        viewModel.sendVerificationCode(newPhone, areaCode) // Pass areaCode
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = countdown == 0 && modificationState !is ModificationState.Loading // Disable while the countdown is active, or if loading
                ) {
                    Text(
                        text = if (countdown > 0) stringResource(
                            id = R.string.resend_in_seconds,
                            countdown
                        ) else stringResource(id = R.string.send_code)
                    )
                }
            }

            // Verify code input - show after the code has been sent
            AnimatedVisibility(visible = codeSent) { // Use codeSent to control visibility
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The banner appears only after the view model has recorded a non-empty
                    // delivery channel.
                    if (lastDeliveryChannel.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        AGVerifyCodeDeliveryBanner(lastDeliveryChannel)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    AGPrivacySafeTextFieldContainer(
                        hint = stringResource(id = R.string.please_input_verity_code),
                        containerModifier = Modifier.fillMaxWidth(),
                        currentValue = verifyCode
                    ) {
                        OutlinedTextField(
                            value = verifyCode,
                            onValueChange = { verifyCode = it },
                            label = { Text(stringResource(id = R.string.please_input_verity_code)) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))

                    // Modify button
                    Button(
                        onClick = {
                            viewModel.modifyPhoneNumber(newPhone, verifyCode)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = modificationState !is ModificationState.Loading // Disable if loading
                    ) {
                        Text(stringResource(id = R.string.submit))
                    }
                }
            }

            // Loading indicator during modification attempt or sending code
            if (modificationState is ModificationState.Loading) {
                CircularProgressIndicator(modifier = Modifier.padding(top = 16.dp))
            }
        }
    })
}
