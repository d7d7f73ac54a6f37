/*
 * Backs a forgot-password flow: it holds the chosen dialling area code and lets a country picker
 * change it. It sends a verification code through the repository, then submits that code with a
 * new password through the API, both via the inherited launchNetRequest. Results reach the caller
 * only through the passed callbacks. countDownCoroutines runs a per-second countdown in
 * viewModelScope, so clearing the ViewModel stops it.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.SendVerifyCodeData
import com.norbelia.total.country.Country
import com.norbelia.total.country.CountryPickerFragment
import com.norbelia.total.country.PickCountryCallback
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.repository.AGBottomRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

@HiltViewModel
class ForgotPasswordViewModel @Inject constructor(
    private val accountAndSafeApi: AccountAndSafeApi,
    private val mRepository: AGBottomRepository,
) : BaseNetViewModel() {

    /**
     * Starts as "86" and is only changed by a pick in checkoutAreaCode.
     */
    val areaCode: MutableState<String> = mutableStateOf("86")
    fun checkoutAreaCode(activity: FragmentActivity) {

        CountryPickerFragment
            .newInstance(object : PickCountryCallback {
                override fun onPick(country: Country) {//选择回调
                    // A country whose code is 0 is ignored, so the previous area code stays.
                    if (country.code != 0)
                        areaCode.value = country.code.toString()
                }
            }).show(activity.supportFragmentManager,"country")
    }

    /**
     * 倒数计时
     */
    fun countDownCoroutines(
        total: Int,
        onTick: (Int) -> Unit,//执行
        onStart: (() -> Unit)? = null, //开始
        onFinish: (() -> Unit)? = null,// 结束
    ): Job {
        // The returned Job can be cancelled to stop ticking; onCompletion also runs on
        // cancellation, so onFinish still fires.
        return flow {
            // Emits total+1 values, e.g. total 3 gives 3, 2, 1, 0, each followed by a one-second
            // delay, so about four seconds in all.
            for (i in total downTo 0) {
                emit(i)//发送事件
                delay(1000)
            }
        }.flowOn(Dispatchers.Main) //指定执行flowOn操作符上面代码的线程
            .onStart { onStart?.invoke() }//任务启动时在主线程中执行
            .onCompletion { onFinish?.invoke() } //任务结束时在主线程中执行
            .onEach { onTick.invoke(it) }//每次事件发送时在主线程中更新要执行
            .launchIn(viewModelScope)//在ViewModel作用域内启动
    }

    /**
     * On failure only the message is shown; onSuccess is not called.
     */
    fun forgetPassword(code: String, password: String, onSuccess: () -> Unit) {
        launchNetRequest(
            request = {
                accountAndSafeApi.forgetPassword(mapOf(Pair("code", code), Pair("password", password)))
            },
            onSuccess = {
                onSuccess()
            },
            onError = { code, msg ->
                Toaster.k(msg)
            }
        )
    }

    fun getSms(phone: String, areaCode: String, channel: String, onSuccess: () -> Unit) {
        // Discards the resolved channel and never forces SMS.
        sendCodePriorityWeChat(phone, areaCode, channel) {
            onSuccess()
        }
    }

    /**
     * 发送验证码：响应为微信订阅通道时回调 `wechat_mp`，否则回调 `sms`。
     *
     * @param forceSms 为 true 时明确走短信
     * @param onSuccess 回调触达通道：`wechat_mp` 或 `sms`
     */
    fun sendCodePriorityWeChat(
        phone: String,
        areaCode: String,
        channel: String,
        forceSms: Boolean = false,
        onSuccess: (String) -> Unit,
    ) {
        launchNetRequest(
            request = {
                mRepository.getSms(phone, areaCode, channel, forceSms)
            },
            onSuccess = { response ->
                val resolved = if (response.data?.isWechatMp == true) "wechat_mp" else "sms"
                onSuccess(resolved)
            }
        )
    }

}
