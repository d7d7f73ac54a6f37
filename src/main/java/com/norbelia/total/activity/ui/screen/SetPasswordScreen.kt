/*
 * The set-password form: a new password typed twice and a confirm button. The view model checks
 * the two entries and sends the password; the activity closes once the server accepts it.
 */
package com.norbelia.total.activity.ui.screen

import android.app.Activity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.viewmodel.AGSetPasswordViewModel

@Composable
fun SetPasswordScreen(viewModel: AGSetPasswordViewModel, activity: Activity) {
    val password = remember { mutableStateOf("") }
    val confirmation = remember { mutableStateOf("") }

    AGBack(titleRes = R.string.please_set_password, onBack = { activity.finish() }, columnContent = {
        PasswordField(password) { NewPasswordText() }
        PasswordField(confirmation) { ConfirmNewPasswordText() }
        Spacer(modifier = Modifier.height(16.dp))
        Button(
            onClick = { viewModel.setPwd(password.value, confirmation.value) { activity.finish() } },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        ) {
            ConfirmText(this)
        }
    })
}

/** A full-width password field over [state], labelled by [label]; the change-password page uses it too. */
@Composable
fun PasswordField(state: MutableState<String>, label: @Composable () -> Unit) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        label = label,
        visualTransformation = PasswordVisualTransformation()
    )
}
