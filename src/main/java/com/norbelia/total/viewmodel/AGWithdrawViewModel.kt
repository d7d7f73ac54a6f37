/*
 * Backs the withdrawal screen with Compose state: the points total, the withdraw check result and
 * a loading flag. refresh starts the points request and the check request through
 * launchNetRequest, and each one writes only its own state when it succeeds. bindAccount and
 * withdraw build request maps and, on success, call refresh before the caller's callback so the
 * shown state is reloaded. withdraw reads the account id from withDrawCheck, so checkPhone should
 * have succeeded first.
 */
package com.norbelia.total.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf

import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.WithDrawCheck
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.repository.AGWithdrawRepository
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import javax.inject.Inject

@HiltViewModel
class AGWithdrawViewModel @Inject constructor(
    val mAGIntegralRepository: AGIntegralRepository,
    val mAGWithdrawRepository: AGWithdrawRepository
) : BaseNetViewModel() {

    private val TAG = "AGWithdrawViewModel"

    /**
     * Set to true just before the check request starts, and cleared in both the success and the
     * error branch so it cannot stay set.
     */
    val showLoading: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Holds total_fraction from the last successful integralRank response and stays 0 until one
     * arrives.
     */
    val mIntegralTotal: MutableState<Long> = mutableLongStateOf(0L)

    /**
     * Stays null until checkPhone succeeds; withdraw takes the bound account id from it.
     */
    val withDrawCheck: MutableState<WithDrawCheck?> = mutableStateOf<WithDrawCheck?>(null)

    fun getIntegral(context: Context) {
        launchNetRequest(
            request = {
                mAGIntegralRepository.integralRank()
            },
            onSuccess = {
                mIntegralTotal.value = it.data.total_fraction
            }
        )
    }

    fun checkPhone() {
        showLoading.value = true
        launchNetRequest(
            request = {
                mAGWithdrawRepository.check()
            },
            onSuccess = {
                showLoading.value = false
                withDrawCheck.value = it.data
            },
            onError = { _, _ ->
                showLoading.value = false
            }
        )
    }

    /**
     * 检查是否需要登录
     *
     * @return 如果用户未登录，返回 true；否则返回 false
     */
    fun checkNeedLogin(): Boolean {
        return !AGV2UserUtils.isLogin()
    }

    fun refresh(context: Context) {
        getIntegral(context)
        // getIntegral starts first, but neither request uses the other's result, so their states
        // update independently.
        checkPhone()
    }

    fun bindAccount(
        appCompatActivity: AppCompatActivity,
        account: String,
        name: String,
        withdrawMethodID: Int,
        onSuccess: () -> Unit = {}
    ) {
        val map = HashMap<String, Any>()
        map["account"] = account
        map["name"] = name
        map["withdraw_method_id"] = withdrawMethodID
        launchNetRequest(
            request = { mAGWithdrawRepository.bindAccount(map) },
            onSuccess = { onBindAccountSuccess(this, appCompatActivity, onSuccess, it) }
        )
    }

    fun withdraw(
        appCompatActivity: AppCompatActivity,
        amount: Float,
        onSuccess: () -> Unit = {}
    ) {
        val map = HashMap<String, Any>()
        map["amount"] = amount
        // Falls back to 0 when no check has succeeded yet or it has no accounts. For example,
        // calling withdraw before checkPhone returns sends withdraw_account_id = 0.
        val accountId = withDrawCheck.value?.accounts?.id ?: 0
        map["withdraw_account_id"] = accountId
        map["app_name"] = DeviceUtils.getAppName(appCompatActivity)
        launchNetRequest(
            request = { mAGWithdrawRepository.withdraw(map) },
            onSuccess = { onWithdrawSuccess(this, appCompatActivity, onSuccess, it) }
        )
    }

    companion object {

        /**
         * The view model is passed in explicitly because companion functions have no instance, and
         * refresh is called before the caller's onSuccess.
         */
        private fun onBindAccountSuccess(
            model: AGWithdrawViewModel,
            appCompatActivity: AppCompatActivity,
            onSuccess: () -> Unit,
            ignored: NetResponse
        ) {
            model.refresh(appCompatActivity)
            onSuccess()
        }

        private fun onWithdrawSuccess(
            model: AGWithdrawViewModel,
            appCompatActivity: AppCompatActivity,
            onSuccess: () -> Unit,
            ignored: NetResponse
        ) {
            model.refresh(appCompatActivity)
            onSuccess()
        }
    }

}
