/*
 * The real-name verification screen over AGRealNameViewModel's state. Logged out, it offers
 * sign-in; while the first status loads it shows progress, and a failed load shows the error with
 * retry. A verified user sees the masked name and ID number and a done button (onFinish). Otherwise
 * a form takes the name and ID number with a consent box and submits them; a verified result goes
 * to onFinishWithResult. Errors show in a dismissible line, and "not now" asks the activity to exit.
 */
package com.norbelia.total.activity.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.bean.AGRealNameInfo
import com.norbelia.total.utils.AGIdCardValidator
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.viewmodel.AGRealNameViewModel

@Composable
fun AGRealNameScreen(
    viewModel: AGRealNameViewModel,
    mActivity: FragmentActivity,
    mandatory: Boolean,
    onRequestHandleExit: () -> Unit,
    onFinishWithResult: (AGRealNameInfo) -> Unit,
    onFinish: () -> Unit,
) {
    // collectAsState recomposes the screen whenever the view model's uiState emits.
    val state by viewModel.uiState.collectAsState()
    // The name, ID number and consent drafts live only in this composition, not in the view model.
    // submitVerify receives them only when the button is pressed.
    var name by remember { mutableStateOf("") }
    var idCard by remember { mutableStateOf("") }
    var consent by remember { mutableStateOf(false) }
    // info is copied into a local val so that the null checks in the when branches can smart-cast
    // it.
    val info = state.info

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = stringResource(R.string.ag_real_name_info_title), style = MaterialTheme.typography.titleLarge)
        // The dismissible error line sits above the when, so it can appear with any of the
        // branches, the form included.
        state.errorMessage?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = message, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                IconButton(onClick = { viewModel.clearError() }) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
        }
        when {
            // The first matching branch wins, so the order matters. For example, a logged-out user
            // sees only sign-in even while a load is running. A logged-in user with isLoading true
            // and info still null sees the spinner.
            !state.isLoggedIn -> Button(onClick = { AGLoginManager.with(mActivity).execute() }) {
                Text(stringResource(R.string.login))
            }
            // The spinner appears only for the first load. A reload while info already exists
            // falls through, and the current status stays on screen.
            state.isLoading && info == null -> CircularProgressIndicator()
            state.loadError != null -> {
                // orEmpty is needed because the state.loadError property read is not smart-cast by
                // the check in the branch condition.
                Text(text = state.loadError.orEmpty(), color = MaterialTheme.colorScheme.error)
                // force = true asks the view model to refresh the status even though it was asked
                // before.
                Button(onClick = { viewModel.refreshStatus(force = true) }) {
                    Text(stringResource(R.string.ag_real_name_retry_btn))
                }
            }
            // Only the masked name and masked ID number reach the screen; the raw values are not
            // shown here.
            info != null && info.isVerified -> {
                Text(text = stringResource(R.string.ag_real_name_status_verified))
                Text(text = stringResource(R.string.ag_real_name_verified_with_name, info.maskedName))
                Text(text = info.maskedIdCard)
                Text(
                    text = stringResource(R.string.ag_real_name_verified_privacy_note),
                    style = MaterialTheme.typography.bodySmall,
                )
                Button(onClick = onFinish, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.ag_real_name_done_btn))
                }
            }
            else -> {
                Text(text = stringResource(R.string.ag_real_name_status_unverified_tip))
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = AGIdCardValidator.limitRealNameCodePoints(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.ag_real_name_label_name)) },
                    placeholder = { Text(stringResource(R.string.ag_real_name_hint_name)) },
                    leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = idCard,
                    onValueChange = { idCard = it.take(18) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.ag_real_name_label_id_number)) },
                    placeholder = { Text(stringResource(R.string.ag_real_name_hint_id_number)) },
                    leadingIcon = { Icon(Icons.Filled.Badge, contentDescription = null) },
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = consent, onCheckedChange = { consent = it })
                    Text(stringResource(R.string.agree_to_terms_of_use))
                }
                // The raw name, ID number and consent flag go to submitVerify, which does the
                // checking and calls onFinishWithResult on a verified result. The button is
                // disabled while isSubmitting, which blocks a second submit.
                Button(
                    onClick = { viewModel.submitVerify(name, idCard, consent, onFinishWithResult) },
                    enabled = !state.isSubmitting,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While submitting, the button shows a spinner in place of its label.
                    if (state.isSubmitting) CircularProgressIndicator() else Text(stringResource(R.string.submit))
                }
            }
        }
        // In mandatory mode the activity answers this with its keep-or-quit dialog.
        if (info?.isVerified != true) {
            // The condition is true when info is null as well. The exit button therefore also
            // shows while logged out, while loading and after a load error.
            TextButton(onClick = onRequestHandleExit, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                // The mandatory flag only picks the label here: exit the app, or not now.
                Text(
                    text = stringResource(
                        if (mandatory) R.string.ag_real_name_exit_app else R.string.ag_real_name_not_now_exit,
                    ),
                )
            }
        }
    }
}
