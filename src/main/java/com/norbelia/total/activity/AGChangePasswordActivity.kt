/*
 * The change-password page of a signed-in user who already has a password: a new password and a
 * confirm button. AGChangePasswordViewModel sends it; the page closes once the server accepts it.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.ConfirmText
import com.norbelia.total.activity.ui.screen.NewPasswordText
import com.norbelia.total.activity.ui.screen.PasswordField
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGChangePasswordViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts one Compose tree in which the typed password lives only in composition state. The button
 * hands that password to the activity's AGChangePasswordViewModel, and the page's ending (a
 * message, then finish) is the callback the view model receives. Hilt puts
 * Hilt_AGChangePasswordActivity between this class and AGBaseActivity, which the annotation names,
 * so super.onCreate must run before the view model is touched.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class AGChangePasswordActivity : Hilt_AGChangePasswordActivity() {

    /**
     * Created lazily on first use, scoped to this activity and kept across configuration changes.
     */
    private val viewModel: AGChangePasswordViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                // remember keeps the text across recompositions but not across activity
                // recreation, so recreating the activity clears the field.
                val password = remember { mutableStateOf("") }
                AGBack(titleRes = R.string.change_password, onBack = { finish() }, columnContent = {
                    PasswordField(password) { NewPasswordText() }
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = {
                            viewModel.changePassword(password.value) {
                                // Apart from the back action, this block is the only path in the
                                // page that closes it.
                                Toaster.i(R.string.modify_success)
                                finish()
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                    ) { ConfirmText(this) }
                })
            }
        }
    }
}
