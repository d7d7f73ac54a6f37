/*
 * Loads the currency list into a Compose snapshot list that the activity's UI can read directly.
 * getData shows the activity's loading indicator, and both companion handlers dismiss it.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.mutableStateListOf

import com.norbelia.total.activity.AGCurrencyActivity
import com.norbelia.total.bean.CurrencyName
import com.norbelia.total.bean.NetDataListResponse
import com.norbelia.total.repository.AGCurrencyRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class AGCurrencyViewModel @Inject constructor(
    val mRepository: AGCurrencyRepository
)  : BaseNetViewModel() {
    /**
     * Compose observes changes to a mutableStateListOf, so adding items here recomposes the UI
     * that reads it.
     */
    val data = mutableStateListOf<CurrencyName>()

    fun getData(activity: AGCurrencyActivity) {
        activity.showLoading()
        launchNetRequest(
            request = { mRepository.index() },
            onSuccess = { handleCurrencyResponse(activity, this@AGCurrencyViewModel, it) },
            onError = { code, msg -> handleCurrencyError(activity, code, msg) }
        )
    }

    companion object {

        fun handleCurrencyResponse(activity: AGCurrencyActivity, viewModel: AGCurrencyViewModel, response: NetDataListResponse<CurrencyName>) {
            activity.dismissLoading()
            // addAll appends without clearing, so calling getData twice lists each currency twice.
            viewModel.data.addAll(response.data)
        }

        fun handleCurrencyError(activity: AGCurrencyActivity, code: Int, msg: String) {
            // On error the list keeps whatever it held.
            activity.dismissLoading()
        }
    }
}
