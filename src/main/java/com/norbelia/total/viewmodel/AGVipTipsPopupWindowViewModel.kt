/*
 * Backs the VIP tips popup by loading the user's integral total, building the VIP and integral
 * tabs, and claiming or checking the one-day trial VIP through AGIntegralRepository and
 * AGVipRepository. Network calls go through launchNetRequest from BaseNetViewModel, and its
 * callbacks write the Compose state in tabTitles, mIntegralTotal and mShowTriVip. An AtomicBoolean
 * lets only one trial claim be in flight at a time, and both the success handler and the failure
 * handler release it.
 */
package com.norbelia.total.viewmodel

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import com.norbelia.total.R
import com.norbelia.total.bean.HuaweiOneDayVip
import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.UnLockFunctionMode
import com.norbelia.total.bean.VipTableBean
import com.norbelia.total.bean.VipType
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.repository.AGVipRepository
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

@HiltViewModel
class AGVipTipsPopupWindowViewModel @Inject constructor(
    val mRepository: AGIntegralRepository,
    val mVipRepository: AGVipRepository
) : BaseNetViewModel() {

    private val TAG = "AGWithdrawViewModel"

    /**
     * Rebuilt from scratch by initTabTitles. The VIP tab comes first unless the mode is
     * integral-only, and the integral tab appears only for a positive integral.
     */
    val tabTitles = mutableStateListOf<VipTableBean>()

    val mIntegralTotal: MutableState<Long> = mutableLongStateOf(0L)

    // 是否展示试用
    val mShowTriVip = mutableStateOf(false)

    private val isClaimingTrial = AtomicBoolean(false)

    /**
     * A logged-out user gets 0 with no request made. No onFailed is given here, so this class
     * writes the value only on success.
     */
    fun getIntegral() {
        if (!AGV2UserUtils.isLogin()) {
            mIntegralTotal.value = 0
            return
        }
        launchNetRequest(
            request = { mRepository.integralRank() },
            onSuccess = ::updateIntegralTotal
        )
    }

    private fun updateIntegralTotal(response: NetDataResponse<IntegralTotal>) {
        mIntegralTotal.value = response.data.total_fraction
    }

    fun getOneDayVipByTryOut(
        onSuccess: () -> Unit = ::emptyCallback
    ) {
        // compareAndSet flips false to true for the first caller only. A second tap while the
        // request is pending sees true and returns. The flag is cleared in onTryOutClaimed or
        // handleTryOutError.
        if (!isClaimingTrial.compareAndSet(false, true)) {
            // 已在请求中，忽略重复点击，防止多次发放试用会员
            return
        }
        launchNetRequest(
            request = { mVipRepository.getOneDayVipByTryOut() },
            onSuccess = { onTryOutClaimed(onSuccess, it) },
            onError = ::handleTryOutError
        )
    }

    /**
     * Clearing first keeps repeated calls from duplicating tabs. In OnlyIntegral mode the VIP tab
     * is never added.
     */
    fun initTabTitles(context: Context, integral: Int, unLockFunctionMode: UnLockFunctionMode) {
        tabTitles.clear()
        if (unLockFunctionMode == UnLockFunctionMode.OnlyIntegral) {
            addIntegralTable(integral, context)
            return
        }

        tabTitles.add(
            VipTableBean(
                R.string.vip_function,
                context.getString(R.string.vip_function_desc),
                R.string.vip_function_frequency,
                VipType.VIP
            )
        )
        addIntegralTable(integral, context)
    }

    private fun addIntegralTable(
        integral: Int,
        context: Context
    ) {
        // A zero or negative integral adds no tab. The cost is shown as integral/1000, with two
        // decimals above 10 and three at 10 or below: 1500 gives 1.50 and 5 gives 0.005.
        // String.format uses the default locale, so the decimal separator can vary.
        if (integral > 0) {
            val yuniKeNum = integral / 1000.0
            val decimal = if (integral > 10)
                String.format("%.2f", yuniKeNum)
            else
                String.format("%.3f", yuniKeNum)

            val costIntegralStr = String.format(
                context.getString(R.string.cost_integral_desc),
                integral.toString(),
                decimal
            )

            tabTitles.add(
                VipTableBean(
                    R.string.cost_integral,
                    costIntegralStr,
                    R.string.integral_function_frequency,
                    VipType.INTEGRAL
                )
            )
        }
    }

    /**
     * Failures go only to logVipCheckFailure, so onSuccess is not called when the check fails.
     */
    fun isGetOneDayVip(
        onSuccess: (HuaweiOneDayVip) -> Unit = ::ignoreOneDayVip
    ) {
        launchNetRequest(
            request = { mVipRepository.isGetOneDayVip() },
            onSuccess = { deliverOneDayVip(onSuccess, it) },
            onError = ::logVipCheckFailure
        )
    }

    private fun logVipCheckFailure(code: Int, message: String) {
        LL.w(TAG, "isGetOneDayVip pre-check failed: $message")
    }

    private fun deliverOneDayVip(
        onSuccess: (HuaweiOneDayVip) -> Unit,
        response: NetDataResponse<HuaweiOneDayVip>
    ) {
        onSuccess(response.data)
    }

    private fun ignoreOneDayVip(@Suppress("UNUSED_PARAMETER") vip: HuaweiOneDayVip) {
        // no-op; default for the onSuccess parameter
    }

    fun showTryOut() {
        mShowTriVip.value = false
    }

    private fun onTryOutClaimed(
        onSuccess: () -> Unit,
        @Suppress("UNUSED_PARAMETER") response: NetResponse
    ) {
        // Clears the guard, then hides the trial offer before running the caller's callback.
        isClaimingTrial.set(false)
        mShowTriVip.value = false
        onSuccess()
    }

    /**
     * Clears the guard first so that a retry is possible. Code -9, or a message containing
     * connection, timeout or ssl in any case, takes the network_error_tip branch; for example,
     * "Read timeout" matches. Any other non-blank message goes to Toaster.k unchanged, and a blank
     * one reaches no Toaster call.
     */
    private fun handleTryOutError(code: Int, message: String) {
        isClaimingTrial.set(false)
        if (
            code == -9 ||
            message.contains("connection", ignoreCase = true) ||
            message.contains("timeout", ignoreCase = true) ||
            message.contains("ssl", ignoreCase = true)
        ) {
            Toaster.i(R.string.network_error_tip)
        } else if (message.isNotBlank()) {
            Toaster.k(message)
        }
    }

    private fun emptyCallback() {
        // default no-op
    }
}
