/*
 * Fetches app configuration and related lookup data through AGRepository and hands each result
 * back to the caller. Every public fetch gives launchNetRequest from BaseNetViewModel a repository
 * call plus success and failure lambdas. The success lambda unwraps NetDataResponse.data, and the
 * failure lambda forwards only the error message string. loadData is the only path that writes
 * shared state: it prefers the params already held by AnGuoParams, and otherwise fetches them and
 * stores the result in both AnGuoParams and appData.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.mutableStateOf

import com.norbelia.total.bean.AGPackageNames
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.AppPackageMapping
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.repository.AGRepository
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class AGViewModel @Inject constructor(
    val mRepository: AGRepository
) : BaseNetViewModel() {

    /**
     * Compose-observable holder of the current params. It stays null until loadData finds cached
     * params or a fetch succeeds, and nothing in this class sets it back to null.
     */
    val appData = mutableStateOf<AdminParams?>(null)

    /**
     * 获取应用参数
     */
    fun loadData() {

        // A non-null cached value skips the network call, so once one fetch has succeeded, later
        // loadData calls reuse AnGuoParams without a request.
        AnGuoParams.getNetWorkParams()?.let {
            appData.value = it
            return
        }

        // On failure appData keeps its previous value and the message is passed to showToast.
        getNetWorkParams(
            onSuccess = { dada ->
                storeAppParams(dada)
            },
            onFailed = ::showToast
        )

    }

    /**
     * Keeps the cache and appData in step, so the next loadData takes the early-return path with
     * this same object.
     */
    private fun storeAppParams(adminParams: AdminParams) {
        AnGuoParams.setParams(adminParams)
        appData.value = adminParams
    }

    /**
     * Unlike loadData, this hands the result only to the caller and stores nothing in AnGuoParams
     * or appData.
     */
    fun getNetWorkParams(
        onSuccess: (AdminParams) -> Unit,
        onFailed: (String) -> Unit
    ) {
        launchNetRequest(
            request = { mRepository.getNetWorkParams() },
            onSuccess = { deliverNetWorkParams(onSuccess, it) },
            onError = { code, errorMsg -> deliverNetWorkParamsError(onFailed, code, errorMsg) }
        )
    }

    /**
     * Fetches params for the given packageName. Like getNetWorkParams, it neither caches the
     * result nor updates appData.
     */
    fun getNetworkOtherParams(
        packageName: String,
        onSuccess: (AdminParams) -> Unit,
        onFailed: (String) -> Unit
    ) {
        launchNetRequest(
            request = { mRepository.networkOtherParams(packageName) },
            onSuccess = { deliverOtherParams(onSuccess, it) },
            onError = { code, errorMsg ->
                deliverOtherParamsError(
                    onFailed,
                    code,
                    errorMsg
                )
            }
        )
    }

    fun getAllPackageNames(
        onSuccess: (List<AGPackageNames>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        launchNetRequest(
            request = { mRepository.getAllPackAgeNames() },
            onSuccess = { deliverPackageNames(onSuccess, it) },
            onError = { code, errorMsg ->
                deliverPackageNamesError(
                    onFailed,
                    code,
                    errorMsg
                )
            }
        )
    }

    fun packageMappings(
        packageName: String,
        onSuccess: (AppPackageMapping) -> Unit,
        onFailed: (String) -> Unit
    ) {
        launchNetRequest(
            request = { mRepository.packageMappings() },
            onSuccess = { deliverPackageMapping(onSuccess, it) },
            onError = { code, errorMsg ->
                deliverMappingsError(
                    onFailed,
                    code,
                    errorMsg
                )
            }
        )
    }

    /**
     * Takes no failure callback. On error the caller's function is not invoked, and the message
     * goes to showErrorToast instead.
     */
    fun getMarketUrl(function: (String) -> Unit) {
        launchNetRequest(
            request = { mRepository.getMarketUrl() },
            onSuccess = { deliverMarketUrl(function, it) },
            onError = { code, errorMsg -> showErrorToast(code, errorMsg) }
        )
    }

    /**
     * Each deliver helper passes response.data straight through, and no other field of
     * NetDataResponse is read here.
     */
    private fun deliverNetWorkParams(
        onSuccess: (AdminParams) -> Unit,
        response: NetDataResponse<AdminParams>
    ) {
        onSuccess(response.data)
    }

    /**
     * The error helpers forward only errorMsg, so callers receive the message text without the
     * numeric code.
     */
    private fun deliverNetWorkParamsError(
        onFailed: (String) -> Unit,
        code: Int,
        errorMsg: String
    ) {
        onFailed(errorMsg)
    }

    private fun deliverOtherParams(
        onSuccess: (AdminParams) -> Unit,
        response: NetDataResponse<AdminParams>
    ) {
        onSuccess(response.data)
    }

    private fun deliverOtherParamsError(
        onFailed: (String) -> Unit,
        code: Int,
        errorMsg: String
    ) {
        onFailed(errorMsg)
    }

    private fun deliverPackageNames(
        onSuccess: (List<AGPackageNames>) -> Unit,
        response: NetDataResponse<List<AGPackageNames>>
    ) {
        onSuccess(response.data)
    }

    private fun deliverPackageNamesError(
        onFailed: (String) -> Unit,
        code: Int,
        errorMsg: String
    ) {
        onFailed(errorMsg)
    }

    private fun deliverPackageMapping(
        onSuccess: (AppPackageMapping) -> Unit,
        response: NetDataResponse<AppPackageMapping>
    ) {
        onSuccess(response.data)
    }

    private fun deliverMappingsError(
        onFailed: (String) -> Unit,
        code: Int,
        errorMsg: String
    ) {
        onFailed(errorMsg)
    }

    private fun deliverMarketUrl(
        function: (String) -> Unit,
        response: NetDataResponse<String>
    ) {
        function(response.data)
    }

    private fun showErrorToast(code: Int, errorMsg: String) {
        Toaster.k(errorMsg)
    }

    private fun showToast(msg: String) {
        Toaster.k(msg)
    }
}
