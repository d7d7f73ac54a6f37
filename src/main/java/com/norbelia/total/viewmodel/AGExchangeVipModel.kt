/*
 * View model behind a points-for-VIP exchange screen that keeps four Compose states: the point
 * total, user info, admin params and omni VIP info. Each getter fills its own state from one
 * launchNetRequest call. The point total and user info are fetched only when the user is logged
 * in. Otherwise they keep their earlier values. integralExchangeVip shows the activity's loading
 * indicator and submits the exchange. On success it calls refresh so every state is fetched again.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.mutableStateOf

import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.repository.AGRepository
import com.norbelia.total.repository.AGUserRepository
import com.norbelia.total.repository.AGVipRepository
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AGExchangeVipModel @Inject constructor(
    val mAGIntegralRepository: AGIntegralRepository,
    val mVipRepository: AGVipRepository,
    val mRepository: AGRepository,
    val mUserRepository: AGUserRepository
) : BaseNetViewModel() {

    private val TAG = "AGExchangeVipModel"
    /**
     * Stays 0 until a logged-in integralRank request succeeds, then holds that response's
     * total_fraction.
     */
    val mIntegralTotal = mutableStateOf(0L)
    val mVipInfo = mutableStateOf<AGV2UserInfo?>(null)
    val mAdminParams = mutableStateOf<AdminParams?>(null)
    val mOmniVipInfo = mutableStateOf<OmniVipInfoResponse?>(null)

    private fun getUser() {
        // Returning early sends no request, so mVipInfo stays null or keeps the last user fetched.
        if (!AGV2UserUtils.isLogin()) {
            return
        }
        launchNetRequest({ mUserRepository.userInfo() },
            { response ->
                mVipInfo.value = response.data
            }
        )
    }

    fun getIntegral() {
        if (!AGV2UserUtils.isLogin()) {
            return
        }
        launchNetRequest({
            mAGIntegralRepository.integralRank()
        },
            { response ->
                mIntegralTotal.value = response.data.total_fraction
            }
        )
    }

    fun getNetWorkParams() {
        launchNetRequest(
            { mRepository.getNetWorkParams() },
            { response ->
                mAdminParams.value = response.data
            }
        )
    }

    fun getOmniVipInfo() {
        launchNetRequest({ mVipRepository.getOmniVipInfo() },
            { response ->
                mOmniVipInfo.value = response.data
            }
        )
    }

    /**
     * The same level is used both to build the subject text and as the level sent in the exchange
     * request.
     */
    fun integralExchangeVip(activity: AGBaseActivity, level: Int) {
        val appName = DeviceUtils.getAppName(activity)
        val body = activity.getString(R.string.vip_points_exchange_tips)
        val subject = AGVipUtils.getSubject(activity, level, body)

        // 积分兑换VIP
        activity.showLoading()
        launchNetRequest({
            mVipRepository.integralExchangeVip(
                appName, subject, level
            )
        },
            { response ->
                activity.dismissLoading()
                // Fetching all four states again lets the screen show the reduced points and new
                // VIP status after a successful exchange.
                refresh()
            },
            { code, msg ->
                activity.dismissLoading()
            }
        )
    }

    /**
     * Each getter starts its own request, and nothing here orders when they finish, so states may
     * update in any order.
     */
    fun refresh() {
        getIntegral()
        getUser()
        getNetWorkParams()
        getOmniVipInfo()
    }
}
