/*
 * Runs a real-name verification screen and reports its outcome to AGRealNameManager as verified,
 * with the info from AGRealNameViewModel, or as cancelled, keyed by the request ID taken from the
 * intent. Extras are parsed in onCreate and again in onNewIntent. Mandatory mode blocks leaving
 * until verification is done. Back presses and the screen's exit callback both go through
 * handleExitRequest, and onDestroy sends a final report when the activity is really finishing,
 * choosing the path by finishedWithVerified.
 */
package com.norbelia.total.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.AGRealNameScreen
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGRealNameManager
import com.norbelia.total.viewmodel.AGRealNameViewModel
import com.kongzue.dialogx.dialogs.MessageDialog
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class AGRealNameActivity : Hilt_AGRealNameActivity() {

    private val viewModel: AGRealNameViewModel by viewModels()

    companion object {

        // parseIntentExtras reads these keys. A missing mandatory extra keeps the current mode,
        // and a null or blank request ID keeps the previous one.
        const val EXTRA_MANDATORY = "extra_real_name_mandatory"
        const val EXTRA_REQUEST_ID = "extra_real_name_request_id"

        @Composable
        private fun composeContent(activity: AGRealNameActivity) {
            AGThemeCompose {
                // onFinishWithResult marks success and broadcasts the info without finishing,
                // while onFinish finishes first and then notifies the request only when the
                // current info is verified.
                AGRealNameScreen(
                    viewModel = activity.viewModel,
                    mActivity = activity,
                    mandatory = activity.isMandatory(),
                    onRequestHandleExit = { activity.handleExitRequest() },
                    onFinishWithResult = { info ->
                        activity.finishedWithVerified = true
                        activity.setResult(Activity.RESULT_OK)
                        AGRealNameManager.broadcastVerified(info)
                    },
                    onFinish = {
                        activity.finishedWithVerified = true
                        activity.setResult(Activity.RESULT_OK)

                        val info = activity.viewModel.uiState.value.info
                        activity.finish()
                        if (info != null && info.isVerified) {
                            val requestId = activity.requestId
                            AGRealNameManager.notifyVerified(requestId, info)
                        }
                    }
                )
            }
        }

        // The continue-verifying button does nothing else here, so the user stays on the
        // verification screen.
        private fun onOkClicked(
            dialog: MessageDialog,
            v: View
        ): Boolean {
            return false
        }

        // Quitting from the mandatory dialog reports cancellation for the current request ID and
        // then finishes with RESULT_CANCELED.
        private fun onCancelClicked(
            activity: AGRealNameActivity,
            dialog: MessageDialog,
            v: View
        ): Boolean {
            AGRealNameManager.notifyCancelled(activity.requestId)
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
            return false
        }

    }

    private var finishedWithVerified: Boolean = false      // 成功/已实名 时置 true
    private var requestId: String? = null                 // 当前请求 ID（由外部传入）
    private val isMandatoryState = mutableStateOf(false)   // 当前是否强制模式（由外部传入）
    /**
     * Because composeContent reads this state value, a new mandatory flag set from onNewIntent
     * recomposes the screen with the updated mode.
     */
    private fun isMandatory(): Boolean = isMandatoryState.value

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the verification screen out of screenshots and screen recordings, but
        // only in non-debuggable builds.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        supportActionBar?.hide()

        parseIntentExtras(intent)

        // Every system back press is routed to handleExitRequest so mandatory mode can intercept
        // it; the callback is tied to this activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleExitRequest()
            }
        })

        viewModel.refreshStatus(force = true)

        setContent {
            composeContent(this)
        }
    }

    override val actionBarAndStatusBar: ActionBarAndStatusBar get() {
        return ActionBarAndStatusBar.NoActionBar
    }

    override fun onDestroy() {

        super.onDestroy()

        // Only a real finish reports anything; a destroy for a configuration change returns early
        // and leaves the request open.
        if (!isFinishing) return
        val info = viewModel.uiState.value.info

        // If the activity is flagged verified and info confirms it, verified is reported. If it is
        // not flagged but info is verified, nothing is sent. Otherwise, for example back in
        // non-mandatory mode with no info, cancellation is reported.
        if (finishedWithVerified && info != null && info.isVerified) {
            AGRealNameManager.notifyVerified(requestId, info)
            return
        }

        if (!finishedWithVerified) {
            if (info != null && info.isVerified) return
            AGRealNameManager.notifyCancelled( requestId)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the new extras before they are parsed.
        setIntent(intent)
        parseIntentExtras(intent)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResumeSync()
    }

    private fun handleExitRequest() {
        val info = viewModel.uiState.value.info
        // Either the current info or AGRealNameManager's cached status counts as verified, so exit
        // is allowed even when info is null but the cache says verified.
        val verified = (info != null && info.isVerified || AGRealNameManager.isVerifiedCached())

        // 强制模式 & 未完成实名：拦截退出，按选择处理
        if (isMandatory() && !verified) {
            // With setCancelable(false), the dialog can only be closed by choosing one of its two
            // buttons.
            MessageDialog.show(
                getString(R.string.ag_real_name_mandatory_exit_title),
                getString(R.string.ag_real_name_mandatory_exit_msg),
                getString(R.string.ag_real_name_continue_verify), // OK：继续实名
                getString(R.string.ag_real_name_exit_app)         // Cancel：退出应用（走取消，关闭页面）
            )
                .setCancelable(false)
                .setOkButton { dialog, v -> onOkClicked(dialog, v) }
                .setCancelButton { dialog, v ->  onCancelClicked(this, dialog, v) }
            return
        }

        // 非强制模式，或已经实名完成：常规退出
        if (verified) {
            // Setting the flag before finish() makes onDestroy take the verified path instead of
            // reporting cancellation.
            finishedWithVerified = true
            setResult(Activity.RESULT_OK)
            // 直接通知实名完成
            val info = viewModel.uiState.value.info
            // A verification known only from the cache finishes with RESULT_OK but sends no
            // notification here.
            if (info != null && info.isVerified) {
                AGRealNameManager.notifyVerified( requestId, info)
            }
        }
        finish()
    }

    private fun parseIntentExtras(src: Intent?) {

        // A null intent leaves the mandatory flag and request ID as they were.
        val intent = src ?: return

        if (intent.hasExtra(EXTRA_MANDATORY)) {
            setMandatory(intent.getBooleanExtra(EXTRA_MANDATORY, false))
        }

        val rid = intent.getStringExtra(EXTRA_REQUEST_ID)
        if (!rid.isNullOrBlank()) {
            requestId = rid
        }

    }

    private fun setMandatory(value: Boolean) {
        isMandatoryState.value = value
    }


}
