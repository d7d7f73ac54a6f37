/*
 * A main-screen base that can block use until real-name verification is done. On every resume, and
 * on a matching remote-params event while resumed, enforceRealNameGateIfNeeded may launch the
 * verification screen. Its result either lets the user continue or closes the whole task. The open
 * flag is saved across recreation so the screen is not launched twice. Creation and back presses
 * are handed to AnGuo.
 */
package com.norbelia.total.activity.base

import android.app.Activity
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle

import com.norbelia.total.AnGuo
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.utils.AGRealNameManager

import dagger.hilt.android.AndroidEntryPoint

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AGBaseActivity::class)
open class AGBaseMainActivity : Hilt_AGBaseMainActivity() {

    /**
     * True while a launched verification screen has not yet returned.
     */
    private var realNameGateOpen = false
    /**
     * Set once the task starts closing, so later resumes never relaunch verification.
     */
    private var exitingDueToRealNameCancel = false

    companion object {
        private const val STATE_REAL_NAME_GATE_OPEN = "ag_state_real_name_gate_open"

        fun onRealNameGateResult(
            activity: AGBaseMainActivity,
            result: ActivityResult
        ) {
            activity.realNameGateOpen = false
            // A result that is not OK still lets the user in if verification is already cached;
            // otherwise every activity in the task is finished.
            if (result.resultCode != Activity.RESULT_OK
                && !AGRealNameManager.isVerifiedCached()
            ) {
                activity.exitingDueToRealNameCancel = true
                if (!activity.isFinishing) {
                    activity.finishAffinity()
                }
            }
        }
    }

    /**
     * Registered as a property initializer, which happens before the activity starts, as the
     * Activity Result API requires.
     */
    private val realNameGateLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onRealNameGateResult(this, result)
    }

    private fun enforceRealNameGateIfNeeded() {
        // Checks run in order: exiting or finishing, enforcement off, privacy policy not accepted,
        // already verified (which also clears the flag), and already open.
        if (exitingDueToRealNameCancel || isFinishing) return
        if (!AnGuo.isEnforceRealNameOnLaunch()) return
        if (!AnGuo.isAgreePrivacyPolicy()) return
        if (AGRealNameManager.isVerifiedCached()) {
            realNameGateOpen = false
            return
        }
        if (realNameGateOpen) return
        realNameGateOpen = true
        realNameGateLauncher.launch(
            AGRealNameManager.createIntent(this, true)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the flag so that a recreated activity does not launch a second screen while the
        // first is still pending.
        realNameGateOpen = savedInstanceState?.getBoolean(STATE_REAL_NAME_GATE_OPEN, false) == true
        AnGuo.onCreate(this)

        // The callback is always enabled, so AnGuo.onBackPressed fully replaces the default back
        // behaviour.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    AnGuo.onBackPressed(this@AGBaseMainActivity)
                }
            }
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteAdminParamsUpdated(params: AdminParams) {
        if (params.real_name_mode != 2) return
        // Events that arrive while the activity is not resumed are dropped, because onResume runs
        // the same check anyway.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        enforceRealNameGateIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        enforceRealNameGateIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_REAL_NAME_GATE_OPEN, realNameGateOpen)
    }

    override fun onStart() {
        super.onStart()
        // The base onCreate may already have registered, so this checks first to avoid a double
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
