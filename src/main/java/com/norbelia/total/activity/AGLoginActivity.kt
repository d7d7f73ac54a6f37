/*
 * Shows the Compose login screen and hands the signed-in user back to the caller. Every success
 * path ends in loginAndFinishActivity: the user LiveData observer, an EventBus AGV2UserInfo event,
 * and the WeChat phone-binding callback. onStart asks agUserViewModel to load the user, so a user
 * who is already logged in is returned as soon as that value reaches the observer.
 * onActivityResult passes results on to the Tencent SDK so its login flow can complete.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import com.norbelia.total.activity.ui.screen.AGMainLoginScreen
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bottomsheet.AGLoginBottomSheetDialog
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.SignOut
import com.norbelia.total.bean.ThirdParty
import com.norbelia.total.bean.V2LoginData
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.viewmodel.AGIntegralViewModel
import com.norbelia.total.viewmodel.AGThirtyViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.tencent.tauth.Tencent
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AGBaseActivity::class)
class AGLoginActivity : Hilt_AGLoginActivity() {

    /**
     * All three view models are scoped to this activity and survive configuration changes;
     * agThirtyViewModel is passed to the login screen.
     */
    val agUserViewModel by viewModels<AGUserViewModel>()
    val mAGIntegralViewModel by viewModels<AGIntegralViewModel>()
    val agThirtyViewModel by viewModels<AGThirtyViewModel>()

    private val TAG = "AGLoginActivity"
    override val actionBarAndStatusBar: ActionBarAndStatusBar get() {
        return ActionBarAndStatusBar.FullScreen
    }

    private fun initData() {
        // The activity is the lifecycle owner, so updates arrive only while it is started and the
        // observer is removed on destroy.
        agUserViewModel.getUserLiveData().observe(this) {
            handleUserInfo(it)
        }
    }

    private fun handleUserInfo(it: AGV2UserInfo?) {
        LL.e(TAG, "AGLoginActivity initData $it")
        // A null user means nobody is logged in yet, so the screen stays open.
        if (it != null) {
            loginAndFinishActivity(it)
        }
    }

    private fun handleWechatLoginData(it: V2LoginData) {
        // Use the stored login params if present, otherwise fetch the user info first
        val agv2LoginTokenInfo = AGV2UserUtils.getLoginParams()
        if (agv2LoginTokenInfo != null) {
            loginAndFinishActivity(agv2LoginTokenInfo)
        } else {
            agUserViewModel.getUserInfo {
                loginAndFinishActivity(it)
            }
        }
    }

    @Composable
    private fun renderLoginContent() {
        AGThemeCompose {
            AGMainLoginScreen(
                agThirtyViewModel,
                this,
                {
                    // The screen's callback only reloads the user and does not finish the activity
                    // directly.
                    agUserViewModel.getUserInfo()
                }
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginAndFinish(event: AGV2UserInfo) {
        // A login sheet on this page finishes it through its own callback once its set-password
        // prompt is answered; finishing here first would leave that prompt no page to show on.
        if (supportFragmentManager.findFragmentByTag(AGLoginBottomSheetDialog::class.java.simpleName) != null) return
        loginAndFinishActivity(event)
    }

    fun loginAndFinishActivity(it: AGV2UserInfo) {
        val intent = Intent()
        // The caller reads the user from the "user_info" extra; RESULT_OK must be set before
        // finish() so the result is delivered.
        intent.putExtra("user_info", it)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LL.e(
            TAG,
            "onActivityResult requestCode:$requestCode resultCode:$resultCode data:$data"
        )
        // Without this forwarding, results from the Tencent login screen would not reach its SDK.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppTracker.trackAuthEvent("page_enter", "activity")

        setContent {
            renderLoginContent()
        }
        // The observer is attached after setContent, so a cached user closes the activity right
        // after the first render.
        initData()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignOut(event: SignOut) {
        // After a sign-out the user is reloaded, so the observer sees the new, possibly null,
        // state.
        agUserViewModel.refreshUserInfo()
    }

    override fun onStart() {
        super.onStart()
        agUserViewModel.getUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatNeedBindPhone(event: ThirdParty) {
        LL.e(TAG, "onWechatNeedBindPhone $event")
        // A WeChat login that still needs a phone number goes through the binding flow, and its
        // login data is then resolved in handleWechatLoginData.
        AGLoginUtils.startBindWechat(this, event) { handleWechatLoginData(it) }
    }
}
