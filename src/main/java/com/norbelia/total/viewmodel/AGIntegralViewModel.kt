/*
 * Wraps each points operation of the injected repository in launchNetRequest and turns the result
 * into caller callbacks. Every method passes the repository call as the request and hands either
 * nothing or the response's data to onSuccess. The error code is dropped, so onError sees only the
 * message.
 */
package com.norbelia.total.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.IntegralHistory
import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import javax.inject.Inject

@HiltViewModel
class AGIntegralViewModel @Inject constructor(
    val mRepository: AGIntegralRepository
) : BaseNetViewModel() {

    /**
     * Deducting and adding (below) ignore the response body, so onSuccess carries no value and
     * callers learn only that the change succeeded.
     */
    fun integralReduce(fraction: Long, subject: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        launchNetRequest(request = { mRepository.integralReduce(fraction, subject) }, onSuccess = {
            onSuccess()
        }, onError = {_, msg ->
            onError(msg)
        })
    }

    fun integralAdd(fraction: Long, subject: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        launchNetRequest(request = { mRepository.integralAdd(fraction, subject) }, onSuccess = {
            onSuccess()
        }, onError = {_, msg ->
            onError(msg)
        })
    }

    /**
     * size defaults to 15 per page. page is passed through unchanged, so its numbering base is
     * whatever the repository expects.
     */
    fun getIntegralHistoryList(page:Int, size: Int = 15, onSuccess: (List<IntegralHistory>) -> Unit, onError: (String) -> Unit) {
        launchNetRequest(request = { mRepository.integralHistoryList(page, size) }, onSuccess = {
            onSuccess(it.data)
        }, onError = {_, msg ->
            onError(msg)
        })
    }

    /**
     * All seven order fields go to the repository in this order, and the order detail from the
     * response data is handed to onSuccess.
     */
    fun createIntegralOrder(appName: String, integral: Long, type: String, payAppId: String, money: Double, subject: String, method: String, onSuccess: (CourseSkuCodeDetail) -> Unit, onError: (String) -> Unit) {
        launchNetRequest(request = { mRepository.createIntegralOrder(appName, integral, type, payAppId, money, subject, method) }, onSuccess = {
            onSuccess(it.data)
        }, onError = {_, msg ->
            onError(msg)
        })
    }

    /**
     * Takes no paging arguments and delivers the response's IntegralTotal data as a single value.
     */
    fun integralRank(onSuccess: (IntegralTotal) -> Unit, onError: (String) -> Unit) {
        launchNetRequest(request = { mRepository.integralRank() }, onSuccess = {
            onSuccess(it.data)
        }, onError = {_, msg ->
            onError(msg)
        })
    }
}
