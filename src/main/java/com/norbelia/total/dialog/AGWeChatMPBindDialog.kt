/*
 * The WeChat official-account (MP) bind dialog. Logged out, it offers a login button; logged in,
 * it shows the bind QR code and polls the bind status. Once bound it closes, shows the success
 * toast when asked to, and runs the caller's onBindSuccess.
 */
package com.norbelia.total.dialog

import android.app.Dialog
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.interfacee.net.AGWeChatMPQRCodeData
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGV2UserUtils
import kotlin.jvm.internal.Ref

object AGWeChatMPBindDialog {

    @JvmStatic
    fun show(activity: FragmentActivity, showToastOnSuccess: Boolean, onBindSuccess: () -> Unit) {
        val dialog = Dialog(activity)
        val view = ComposeView(activity)
        // A ComposeView in a plain Dialog window has no lifecycle or saved-state owner of its own,
        // so the activity's are attached. Without them, composition fails when the view is
        // attached.
        view.setViewTreeLifecycleOwner(activity)
        view.setViewTreeSavedStateRegistryOwner(activity)
        // onBound is handed to both the QR load and the status check, so it can be called more
        // than once. done lets only the first call dismiss the dialog, show the toast and run
        // onBindSuccess.
        var done = false
        val handleBoundSuccess = {
            if (!done) {
                done = true
                dialog.dismiss()
                if (showToastOnSuccess) Toaster.i(R.string.wechat_mp_bind_success_toast)
                onBindSuccess()
            }
        }
        view.setContent { AGThemeCompose { BindContent(activity, handleBoundSuccess) } }
        dialog.setContentView(view)
        dialog.show()
    }

    @androidx.compose.runtime.Composable
    private fun BindContent(activity: FragmentActivity, handleBoundSuccess: () -> Unit) {
        val context = LocalContext.current
        // Read once on first composition. Afterwards it changes only through code holding this
        // state, such as AGWeChatMPBindLoginCallback and loadWeChatMPBindQrCode.
        val isLoggedIn = remember { mutableStateOf(AGV2UserUtils.isLogin()) }
        // Incremented by the retry button and handed to the login callback. Its changes serve to
        // restart the effect below.
        val retryCount = remember { mutableStateOf(0) }
        val isLoading = remember { mutableStateOf(false) }
        val qrBitmap: MutableState<Bitmap?> = remember { mutableStateOf(null) }
        val errorMessage: MutableState<String?> = remember { mutableStateOf(null) }
        val qrData: MutableState<AGWeChatMPQRCodeData?> = remember { mutableStateOf(null) }
        val isBoundSuccess = remember { mutableStateOf(false) }
        // Marks the bind in this content's state, then hands over to the dialog-level handler.
        val onBound = { isBoundSuccess.value = true; handleBoundSuccess() }

        // Keyed on login state and retry count: a login or a retry cancels the running load and
        // status check and starts them again. checkStatusJob starts only after
        // loadWeChatMPBindQrCode returns, and only when logged in.
        LaunchedEffect(isLoggedIn.value, retryCount.value) {
            loadWeChatMPBindQrCode(onBound, context, isLoggedIn, isLoading, qrBitmap, errorMessage, qrData)
            // A new BooleanRef for each run, so a restarted effect never shares that flag with a
            // cancelled one.
            if (isLoggedIn.value) checkStatusJob(Ref.BooleanRef(), isBoundSuccess, onBound)
        }

        Surface {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(stringResource(R.string.wechat_mp_bind_and_free_unlock))
                val bitmap = qrBitmap.value
                // Branch order matters. A logged-out user sees only the login button even if a
                // bitmap is held, and a load in progress hides an earlier bitmap behind the
                // spinner.
                when {
                    !isLoggedIn.value -> Button(onClick = {
                        AGLoginManager.with(activity)
                            .callback(AGWeChatMPBindLoginCallback(isLoggedIn, retryCount))
                            .execute()
                    }) { Text(stringResource(R.string.login_now)) }
                    isLoading.value -> CircularProgressIndicator()
                    bitmap != null -> Image(bitmap.asImageBitmap(), null, Modifier.size(240.dp))
                    else -> Button(onClick = { retryCount.value++ }) {
                        // Reached when not loading and no bitmap is held. It shows the error text
                        // if one was set, else the default retry tip, and its tap restarts the
                        // effect.
                        Text(errorMessage.value ?: stringResource(R.string.wechat_mp_qr_retry_tip))
                    }
                }
            }
        }
    }
}
