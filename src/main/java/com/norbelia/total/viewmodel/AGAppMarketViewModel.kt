/*
 * Loads the developer's other apps page by page into listData for the screen to observe.
 * getDevelopOtherApps shows the activity's loading indicator, and the companion handlers close it
 * on both success and error, so every request that starts loading also ends it.
 */
package com.norbelia.total.viewmodel

import androidx.lifecycle.MutableLiveData

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.NetDataListResponse
import com.norbelia.total.repository.AGMarketRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class AGAppMarketViewModel @Inject constructor(
    val mRepository: AGMarketRepository
) :BaseNetViewModel(){

    /**
     * Replaced wholesale on each response, not appended, so a new page overwrites the previous
     * list.
     */
    val listData = MutableLiveData<List<AdminParams>>()

    fun getDevelopOtherApps(
        activity: AGBaseActivity,
        name: String,
        page: Int,
        size: Int = 15
    ) {
        activity.showLoading()
        launchNetRequest(
            request = { mRepository.getDevelopOtherApps(name, page, size) },
            onSuccess = { response ->
                handleOtherAppsResponse(activity, this@AGAppMarketViewModel, response)
            },
            onError = { code, message ->
                handleOtherAppsError(activity, code, message)
            }
        )
    }

    companion object {

        fun handleOtherAppsResponse(
            activity: AGBaseActivity,
            viewModel: AGAppMarketViewModel,
            response: NetDataListResponse<AdminParams>
        ) {
            activity.dismissLoading()

            val data = response.data
            if (data.isNullOrEmpty()) {
                // An empty list is still posted, so observers get an update even when the server
                // returns nothing.
                viewModel.listData.value = emptyList()
            } else {
                // leave out the current app itself
                viewModel.listData.value = data.filter { it.package_name != activity.packageName }
            }
        }

        fun handleOtherAppsError(
            activity: AGBaseActivity,
            code: Int,
            message: String
        ) {
            // On error, listData keeps its last value.
            activity.dismissLoading()
            Toaster.k(message)
        }
    }
}
