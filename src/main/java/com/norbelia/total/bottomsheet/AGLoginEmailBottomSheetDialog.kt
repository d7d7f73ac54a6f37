/*
 * Email sign-in sheet with three modes (EmailLoginMode): sign in with email and password, register
 * with an emailed code, or reset the password with an emailed code. The calls go through the
 * activity's AGLoginEmailViewModel; onLoginSuccess runs after a sign-in succeeds, before the sheet
 * is dismissed. On opening, the email field takes focus and the sheet expands.
 */
package com.norbelia.total.bottomsheet

import android.os.Bundle
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.viewmodel.AGLoginEmailViewModel

/**
 * The whole UI is built in bottomContent. onLoginSuccess runs only in the LOGIN branch, after the
 * success toast and before dismiss(). It never runs after a registration or a password reset.
 */
class AGLoginEmailBottomSheetDialog(
    val onLoginSuccess: () -> Unit = {}
) : AGComposeBottomRightCloseSheetDialog() {

    // The view model is scoped to the host activity, so it outlives this sheet and is shared with
    // anything else in that activity that asks for AGLoginEmailViewModel.
    private val viewModel: AGLoginEmailViewModel by activityViewModels()

    // All state lives in remember blocks, so it survives recomposition but starts over, in LOGIN
    // with empty fields, when this composition is created anew. The email is trimmed on every
    // edit, so spaces never reach the view model.
    override val bottomContent: @Composable (ColumnScope.() -> Unit)
        get() = {
            val mode = remember { mutableStateOf(EmailLoginMode.LOGIN) }
            val email = remember { mutableStateOf("") }
            val password = remember { mutableStateOf("") }
            val code = remember { mutableStateOf("") }
            val countdown = remember { mutableIntStateOf(0) }
            val requester = remember { FocusRequester() }
            val keyboard = LocalSoftwareKeyboardController.current
            val onError: (String) -> Unit = { Toaster.k(it) }

            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(
                    when (mode.value) {
                        // The title follows the mode. FORGOT_PASSWORD shows reset_password, the
                        // same label as its main button.
                        EmailLoginMode.LOGIN -> R.string.email_login
                        EmailLoginMode.REGISTER -> R.string.email_register
                        EmailLoginMode.FORGOT_PASSWORD -> R.string.reset_password
                    }
                ),
                color = MaterialTheme.colors.onSurface,
                fontSize = 25.sp
            )
            TextField(
                value = email.value, onValueChange = { email.value = it.trim() },
                modifier = Modifier.fillMaxWidth().focusRequester(requester),
                label = { Text(stringResource(R.string.please_input_your_email)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true
            )
            TextField(
                value = password.value, onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(stringResource(
                        if (mode.value == EmailLoginMode.FORGOT_PASSWORD) R.string.please_input_new_password
                        else R.string.please_input_your_password
                    ))
                },
                visualTransformation = PasswordVisualTransformation(), singleLine = true
            )
            if (mode.value != EmailLoginMode.LOGIN) {
                // The code row is shown only in REGISTER and FORGOT_PASSWORD. In LOGIN the code is
                // neither shown nor required by the main button.
                Row {
                    // An edit that would exceed six characters or contain a non-digit is dropped
                    // whole, and the old value stays. For example, typing "12a" keeps "12", and a
                    // seventh digit is ignored. Clearing the field still works because all() is
                    // true on an empty string.
                    TextField(
                        value = code.value,
                        onValueChange = { if (it.length <= 6 && it.all(Char::isDigit)) code.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(stringResource(R.string.please_input_verity_code)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true
                    )
                    // The type sent is chosen from the mode at click time. The 60-second countdown
                    // starts only after the server accepts the send, so a failed send leaves the
                    // button enabled. While it runs, onTick writes the remaining seconds, the
                    // label reads e.g. "42 s" and the button stays disabled. onFinish puts it back
                    // to 0.
                    Button(
                        enabled = countdown.intValue == 0 && email.value.isNotEmpty(),
                        modifier = Modifier.padding(start = 10.dp),
                        onClick = {
                            val type = if (mode.value == EmailLoginMode.REGISTER) "register" else "forget_password"
                            viewModel.sendEmailCode(email.value, type, onSuccess = {
                                Toaster.i(R.string.send_email_code_success)
                                viewModel.countDownCoroutines(60, onTick = { countdown.intValue = it }, onFinish = { countdown.intValue = 0 })
                            }, onError = onError)
                        }
                    ) { Text(if (countdown.intValue > 0) "${countdown.intValue} s" else stringResource(R.string.send)) }
                }
            }
            Spacer(Modifier.height(20.dp))
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = email.value.isNotEmpty() && password.value.isNotEmpty() &&
                    (mode.value == EmailLoginMode.LOGIN || code.value.isNotEmpty()),
                onClick = {
                    when (mode.value) {
                        // The callback runs while the sheet is still showing, and dismiss() comes
                        // last.
                        EmailLoginMode.LOGIN -> viewModel.loginByEmail(email.value, password.value, onSuccess = {
                            Toaster.i(R.string.login_success)
                            onLoginSuccess()
                            dismiss()
                        }, onError = onError)
                        // On success the sheet switches to LOGIN with the email and password still
                        // filled in, so the user can sign in at once. The code value is kept, but
                        // LOGIN neither shows it nor checks it.
                        EmailLoginMode.REGISTER -> viewModel.registerByEmail(email.value, password.value, code.value, onSuccess = {
                            Toaster.i(R.string.register_success)
                            mode.value = EmailLoginMode.LOGIN
                        }, onError = onError)
                        // In this mode the password field holds the new password. On success the
                        // sheet returns to LOGIN with that password filled in.
                        EmailLoginMode.FORGOT_PASSWORD -> viewModel.forgetPasswordByEmail(email.value, password.value, code.value, onSuccess = {
                            Toaster.i(R.string.password_reset_success)
                            mode.value = EmailLoginMode.LOGIN
                        }, onError = onError)
                    }
                }
            ) {
                // The main button's label follows the same mode mapping as the title.
                Text(stringResource(
                    when (mode.value) {
                        EmailLoginMode.LOGIN -> R.string.login
                        EmailLoginMode.REGISTER -> R.string.register
                        EmailLoginMode.FORGOT_PASSWORD -> R.string.reset_password
                    }
                ))
            }
            Row {
                // The two modes other than the current one are offered as links. Switching clears
                // only the code. Email, password and any running countdown carry over, so
                // switching from REGISTER to FORGOT_PASSWORD mid-countdown keeps Send disabled.
                EmailLoginMode.entries.filter { it != mode.value }.forEach { other ->
                    TextButton(onClick = { mode.value = other; code.value = "" }) {
                        Text(stringResource(
                            when (other) {
                                // These link labels follow the target mode. Unlike the title,
                                // FORGOT_PASSWORD uses forget_password here.
                                EmailLoginMode.LOGIN -> R.string.email_login
                                EmailLoginMode.REGISTER -> R.string.email_register
                                EmailLoginMode.FORGOT_PASSWORD -> R.string.forget_password
                            }
                        ))
                    }
                }
            }
            LaunchedEffect(Unit) { focusAndExpandEmailLoginDialog(requester, keyboard, this@AGLoginEmailBottomSheetDialog) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect here because a DialogFragment builds its dialog in onCreateDialog,
        // after onCreate. Calling it later would leave the dialog with the default theme.
        setStyle(STYLE_NORMAL, R.style.AGBottomSheetDialog)
    }
}
