/*
 * Shows a login form as a bottom sheet dialog built with Compose, with a result callback and
 * options for the starting login mode and the initial agreement state. All form state lives in
 * remembered Compose state inside `bottomContent`. The callbacks defined there hand that state to
 * helper functions, and the list of items is drawn in a height-limited `LazyColumn`. Country data
 * is set up in `onCreate` and released in `onDestroy`. On success, the guarded handler dismisses
 * the sheet first, then runs the password prompt, which ends by calling `onLoginSuccess`.
 */
package com.norbelia.total.bottomsheet

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.norbelia.total.viewmodel.AGThirtyViewModel

/**
 * The constructor values only seed state: `initialLoginMode` becomes the first `loginMode` and
 * `initialAgree` becomes the first value of `agreed`; later changes live in Compose state.
 */
class AGLoginBottomSheetDialog(
    /**
     * 登录成功之后回调
     */
    val onLoginSuccess: () -> Unit = {},
    val initialLoginMode: LoginMode = LoginMode.PASSWORD,
    val autoShowWeChatMp: Boolean = false,
    val isBindWechatOnly: Boolean = false,
    val initialAgree: Boolean = false,
) : AGComposeBottomRightCloseSheetDialog() {

    // Set once and never reset, so a second success report on the same instance returns early
    // without dismissing or prompting again.
    private var loginSuccessHandled = false

    // Created lazily, on first use; `onCreate` uses it first for `initCountry`, and `onDestroy`
    // calls `releaseCountry` on the same instance.
    val agLoginViewModel: AGLoginViewModel by lazy {
        AGLoginViewModel()
    }

    val mWechatViewModel: AGThirtyViewModel by lazy {
        AGThirtyViewModel()
    }

    // The getter builds a new lambda on each access; values survive recomposition only because
    // each one is wrapped in `remember`.
    override val bottomContent: @Composable ColumnScope.() -> Unit
        get() = {
            val passwordVisible = remember { mutableStateOf(false) }
            Column {
                // The block has no keys, so the stored phone or e-mail is read once when the
                // content enters composition; later changes to the stored values don't reach this
                // field.
                val (account, onAccountChange) = remember {
                    val loginPhone = AGV2UserUtils.getLoginPhone()
                    // Fall back to the stored e-mail when no phone number is saved
                    mutableStateOf(if (loginPhone.isEmpty()) AGV2UserUtils.getLoginEmail() else loginPhone)
                }
                val isEmail = account.contains("@")
                val (countdown, setCountdown) = remember { mutableStateOf(0) }
                val (code, onCodeChange) = remember { mutableStateOf("") }
                val (password, setPassword) = remember { mutableStateOf("") }
                val (confirmPassword, setConfirmPassword) = remember { mutableStateOf("") }
                val (loginMode, setLoginMode) = remember { mutableStateOf(initialLoginMode) }
                val qrBitmap = remember { mutableStateOf<Bitmap?>(null) }
                val qrStatus = remember { mutableStateOf("loading") }
                val qrTicket = remember { mutableStateOf("") }
                // This counter is one of the `LaunchedEffect` keys below, so raising it reruns the
                // QR load even if the mode and agreement are unchanged.
                val qrRefreshCount = remember { mutableStateOf(0) }
                val scope = rememberCoroutineScope()
                val (loading, setLoading) = remember { mutableStateOf(false) }
                val (inputText, setInputText) = remember { mutableStateOf("") }
                val isNotAnGuo = remember { !UmUtils.isAnGuo() }
                val showMore = remember { mutableStateOf(false) }
                val context = LocalContext.current
                val accountFocusRequester = remember { FocusRequester() }
                val keyboardController = LocalSoftwareKeyboardController.current
                val codeFocusRequester = remember { FocusRequester() }
                val agreed = remember { mutableStateOf(initialAgree) }

                // A change to any key cancels the running block and starts it again; for example,
                // switching `agreed` from false to true triggers a fresh `loadQrCode` call.
                LaunchedEffect(loginMode, qrRefreshCount.value, agreed.value) {
                    loadQrCode(loginMode, agreed, qrStatus, qrBitmap, scope, qrTicket)
                }

                // The `Boolean` passed by the caller is forwarded as the last argument to
                // `requestVerificationCode`.
                val onSendCode: (Boolean) -> Unit = {
                    requestVerificationCode(
                        agreed, account, isEmail, loginMode, codeFocusRequester,
                        keyboardController, setCountdown, onCodeChange, it
                    )
                }
                val onPrimaryAction = {
                    bottomContentLambda29_0(isNotAnGuo, loginMode, context, onSendCode)
                }
                val onSecondaryAction = {
                    bottomContentLambda30_0(context)
                }
                val onSubmit: (String) -> Unit = {
                    bottomContentLambda31_0(
                        loading, agreed, account, isEmail, isNotAnGuo, inputText,
                        setLoading, this@AGLoginBottomSheetDialog, it
                    )
                }
                val accountFields = @Composable {
                    AccountInputFields(
                        isEmail, code, countdown, loginMode, onSecondaryAction, onSendCode,
                        onAccountChange, onCodeChange, keyboardController, accountFocusRequester
                    )
                }

                // Capping the height at 400 dp makes long content scroll inside the sheet instead
                // of making the sheet taller.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                ) {
                    loginListItems(
                        loginMode, setLoginMode, isEmail, accountFields, isNotAnGuo, inputText, agreed,
                        account, loading, confirmPassword, password, setLoading, onSubmit, qrBitmap,
                        qrStatus, qrRefreshCount, onAccountChange, onCodeChange, accountFocusRequester,
                        codeFocusRequester, setConfirmPassword, passwordVisible, countdown,
                        onPrimaryAction, setPassword, code, showMore, setInputText, context
                    )
                }

                // With `Unit` as its key, this runs once when the content first enters composition
                // and isn't rerun on recomposition.
                LaunchedEffect(Unit) {
                    onBottomContentLaunched()
                }
            }
        }

    private fun handleLoginSuccessWithPasswordCheck() {
        if (loginSuccessHandled) {
            return
        }
        loginSuccessHandled = true
        // The activity is read before dismissing, so the reference is still held for the delayed
        // prompt after the dialog closes.
        val context = activity
        // The dialog is dismissed only while it is attached; `dismissAllowingStateLoss` also
        // avoids an exception if the host has already saved its state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }

        // Show the password prompt after a short delay so the dismissal can finish first.
        val decor = context?.window?.decorView
        if (decor != null) {
            // The 350 ms delay is posted on the activity's decor view, so it runs on the main
            // thread.
            decor.postDelayed({
                AGLoginUtils.promptSetPasswordIfNeeded(context) {
                    onLoginSuccess()
                }
            }, 350)
        } else {
            // With no decor view, the prompt runs at once, and `context` may be null here.
            AGLoginUtils.promptSetPasswordIfNeeded(context) {
                onLoginSuccess()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        agLoginViewModel.initCountry(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // `ADJUST_PAN` shifts the window so the focused field stays above the keyboard instead of
        // the dialog being resized.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with `initCountry` in `onCreate`, so country setup and release both follow
        // the fragment's lifecycle.
        agLoginViewModel.releaseCountry()
    }
}
