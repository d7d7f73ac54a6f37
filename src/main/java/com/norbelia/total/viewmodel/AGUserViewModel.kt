/*
 * Wraps the current user's account requests around a repository: avatar and nickname changes,
 * profile fetch, logout and WeChat unbinding, each run through the base class's launchNetRequest.
 * Profile state lives in one live data holder that is seeded from locally stored login params at
 * construction. A successful profile fetch writes the result to that holder and back to local
 * storage, and logout clears both. Avatar and nickname changes never set state themselves. They
 * re-fetch the profile, so they depend on getUserInfo's token check.
 */
package com.norbelia.total.viewmodel

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import com.norbelia.total.R
import com.norbelia.total.activity.AGPersonalInformationActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.TokenManager
import com.norbelia.total.repository.AGUserRepository
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.QQLoginUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AGUserViewModel @Inject constructor(private val mRepository: AGUserRepository) :
    BaseNetViewModel() {

    private val TAG = "AGUserViewModel"

    /**
     * userLiveData points at this same instance, so both names always read and write one shared
     * value.
     */
    val _userLiveData = MutableLiveData<AGV2UserInfo?>()
    @get:JvmName("userLiveDataProperty")
    val userLiveData: MutableLiveData<AGV2UserInfo?> = _userLiveData

    /** The same LiveData, for the callers that read it through a getter call. */
    fun getUserLiveData(): MutableLiveData<AGV2UserInfo?> = userLiveData


    /**
     * Seeds state from stored login params before any network call. The value is null when no one
     * has logged in.
     */
    init {
        userLiveData.postValue(AGV2UserUtils.loginParams)
    }

    fun changeAvatar(key: String) {
        // The response body is ignored and the profile is reloaded instead, so observers see the
        // server's copy of the new avatar.
        launchNetRequest(
            { mRepository.changeAvatar(key) },
            { response: NetResponse ->
                getUserInfo()
            }
        )
    }

    fun changeNickname(nickname: String) {
        // Unlike changeAvatar, this passes a failure handler, which hands the server's message to
        // Toaster.
        launchNetRequest(
            { mRepository.changeNickname(nickname) }, { response: NetResponse ->
                getUserInfo()
                Toaster.i(R.string.modify_success)
            },
            { code: Int, message: String ->
                Toaster.k(message)
            }
        )
    }


    /**
     * The default onSuccess is a no-op, so changeAvatar and changeNickname can refresh without a
     * callback. Errors are dropped because onError is null.
     */
    fun getUserInfo(onSuccess: (AGV2UserInfo) -> Unit = {}) {
        getUserInfoWithError(onSuccess, null)
    }

    /**
     * 获取用户信息，成功和失败都回调
     */
    fun getUserInfoWithError(onSuccess: (AGV2UserInfo) -> Unit, onError: ((String) -> Unit)? = null) {
        // With no stored token the request is skipped and onError receives an empty string rather
        // than a server message.
        if (TokenManager.getToken().isEmpty()) {
            LL.e("没登录，调用也没有什么结果哦")
            onError?.invoke("")
            return
        }
        launchNetRequest(
            { mRepository.userInfo() },
            { response ->
                _userLiveData.postValue(response.data)
                // The holder is updated first, then storage, then login listeners, and the
                // caller's callback runs last, so onSuccess sees all state already refreshed.
                AGV2UserUtils.saveLoginParams(response.data)
                AGLoginManager.notifyLoginSuccess(response.data)
                onSuccess(response.data)
            },
            { code, message ->
                onError?.invoke(message)
            }
        )
    }

    fun logout(context: Context) {

        // Local sign-out happens whether the server call succeeds or fails. Only the success path
        // also ends the QQ session, which is what context is for.
        launchNetRequest(
            { mRepository.logout() },
            { response ->
                _userLiveData.postValue(null)
                AGV2UserUtils.signOut()
                QQLoginUtils.loginOutQQ(context)
            },
            { code, message ->
                _userLiveData.postValue(null)
                AGV2UserUtils.signOut()
            }
        )
    }

    /**
     * Delegates entirely to the activity's pickAvatar.
     */
    fun onChangeAvatarClick(
        galleryLauncher: ActivityResultLauncher<Intent>? = null,
        activity: AGPersonalInformationActivity
    ) {
        activity.pickAvatar()
    }

    /**
     * 刷新用户信息（从本地存储重新加载）
     */
    fun refreshUserInfo() {
        // Re-reads stored params without a network call, for example after another screen has
        // saved new login data.
        _userLiveData.postValue(AGV2UserUtils.loginParams)
    }

    /**
     * 解绑微信
     */
    fun unbindWechat(onSuccess: () -> Unit, onError: ((String) -> Unit)? = null) {
        // "wechat" is the third-party key sent to the repository.
        launchNetRequest(
            { mRepository.unbindThirdParty("wechat") },
            { response ->
                // 解绑成功后更新本地用户信息
                val userInfo = AGV2UserUtils.loginParams
                // Only the stored copy is edited, not the live data holder, so observers need
                // refreshUserInfo or getUserInfo to see the unbinding. When no params are stored
                // nothing is saved, but onSuccess still runs.
                userInfo?.let {
                    it.is_bind_wechat = false
                    it.wechat_bound = false
                    it.wechat_openid = ""
                    it.wechat_nickname = ""
                    AGV2UserUtils.saveLoginParams(it)
                }
                onSuccess()
            },
            { code, message ->
                if (message.isNotEmpty()) {
                    Toaster.k(message)
                }
                onError?.invoke(message)
            }
        )
    }
}
