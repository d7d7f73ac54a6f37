/*
 * Builds the input parts of a Compose login bottom sheet: numeric code fields, password and
 * confirm-password fields that can be masked or shown, and send labels that switch to a seconds
 * countdown. None of the fields holds its own text. The caller owns each value and gets edits
 * through a callback, and the code fields strip edits down to digits before passing them on.
 * Masking and the countdown are read from MutableState objects the caller owns. One state object
 * can therefore drive a field, its icon and its toggle together. Each decoration shows a grey hint
 * behind the inner text while the value is empty.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.ui.COLOR_WHITE

/**
 * Every member is a private helper. The field composables take their value and change callback as
 * parameters, so recomposition shows only what the caller stores.
 */
class AGLoginBottomSheetDialog : AGComposeBottomRightCloseSheetDialog() {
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

}
