/*
 * A Compose screen for changing the account email in two steps: send a verification code to the
 * typed address, then submit that code with the address. The typed text and the codeSent flag live
 * in local remembered state. The view model's modificationState, userInfo and countdown flows
 * drive which buttons are enabled, their labels and the progress spinner. A LaunchedEffect reacts
 * to each new modificationState, and on success it refreshes user info through the second view
 * model before calling onFinish. The code field and the modify button appear only after
 * sendEmailCode has led to a CodeSent state.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.norbelia.total.viewmodel.AGModifyEmailViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.ModificationState
import com.hjq.toast.Toaster

@Composable
fun AGModifyEmailScreen(
    viewModel: AGModifyEmailViewModel,
    userInfoViewModel: AGUserViewModel,
    onFinish: () -> Unit
) {
    // Both inputs are held with remember rather than rememberSaveable, so they survive
    // recomposition but are cleared when the composition is recreated.
    var newEmail by remember { mutableStateOf("") }
    var verificationCode by remember { mutableStateOf("") }
    val modificationState by viewModel.modificationState.collectAsState()
    val userInfo by viewModel.userInfo.collectAsState()
    val countdown by viewModel.countdown.collectAsState()
    // This is set to true only in the CodeSent branch and is never reset here, so the code field
    // stays visible after later errors reset the view model state.
    var codeSent by remember { mutableStateOf(false) }

    // The block reruns only when the collected state changes, so the same state emitted twice in a
    // row runs its branch only once.
    LaunchedEffect(modificationState) {
        when (val state = modificationState) {
            is ModificationState.CodeSent -> {
                codeSent = true
                Toaster.i(R.string.verification_code_sent)
            }

            is ModificationState.Success -> {
                Toaster.i(R.string.email_modified_successfully)
                // onFinish is called only from the getUserInfo callback, so the screen closes
                // after the user refresh reports back, not right after Success arrives.
                userInfoViewModel.getUserInfo {
                    onFinish()
                }
            }

            is ModificationState.Error -> {
                // After the error is passed to Toaster, the state is reset so that a later
                // identical error is a new change and re-enters this effect.
                Toaster.i(state.messageId)
                viewModel.resetModificationState()
            }

            is ModificationState.ErrorStrMsg -> {
                Toaster.k(state.message)
                viewModel.resetModificationState()
            }

            else -> { /* no op */
            }
        }
    }

    AGBack(
        titleRes = R.string.modify_email,
        columnContent = {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The current email block is drawn only once userInfo is non-null, and a null
                // email is shown as an empty line.
                userInfo?.let {
                    Text(
                        text = stringResource(id = R.string.current_email),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = it.email ?: "",
                        modifier = Modifier.padding(vertical = 8.dp),
                        fontSize = 20.sp
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // This wrapper receives the same label and value as the inner field, which keeps
                // both in step with newEmail.
                AGPrivacySafeTextFieldContainer(
                    label = stringResource(id = R.string.new_email),
                    value = newEmail,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    OutlinedTextField(
                        value = newEmail,
                        onValueChange = { newEmail = it },
                        label = { Text(stringResource(id = R.string.new_email)) },
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine = true,
                    )
                }


                Spacer(modifier = Modifier.height(8.dp))

                // The send button is shown only while newEmail contains a non-whitespace
                // character, so an input of "  " keeps it hidden.
                AnimatedVisibility(
                    visible = newEmail.isNotBlank()
                ) {
                    Button(
                        onClick = { viewModel.sendEmailCode(newEmail) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = countdown == 0 && modificationState !is ModificationState.Loading
                    ) {
                        if (countdown > 0) {
                            Text(
                                stringResource(
                                    id = R.string.resend_in_seconds,
                                    countdown
                                )
                            )
                        } else {
                            Text(stringResource(id = R.string.send_code))
                        }
                    }
                }

                // The code step stays hidden until codeSent is true, so a code cannot be submitted
                // before a send has succeeded at least once.
                AnimatedVisibility(
                    visible = codeSent
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(
                            modifier = Modifier.height(8.dp)
                        )

                        AGPrivacySafeTextFieldContainer(
                            label = stringResource(id = R.string.please_input_verity_code),
                            value = verificationCode,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            OutlinedTextField(
                                value = verificationCode,
                                onValueChange = { verificationCode = it },
                                label = { Text(text = stringResource(id = R.string.please_input_verity_code)) },
                                modifier = Modifier.fillMaxWidth(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                singleLine = true,
                            )
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        Button(
                            onClick = {
                                viewModel.modifyEmail(newEmail, verificationCode)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = modificationState !is ModificationState.Loading
                        ) {
                            Text(stringResource(id = R.string.modify_email))
                        }
                    }
                }

                // The spinner follows the same Loading check that disables both buttons, so it
                // shows exactly while requests are blocked.
                if (modificationState is ModificationState.Loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(top = 16.dp),
                    )
                }
            }
        }
    )
}
