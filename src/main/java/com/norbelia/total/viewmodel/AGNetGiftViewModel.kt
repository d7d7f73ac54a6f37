/*
 * Loads the user's integral total through the repository and exposes it as Compose state:
 * launchNetRequest runs the call, the success callback stores total_fraction, and the failure
 * callback toasts the message.
 */
package com.norbelia.total.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import javax.inject.Inject

@HiltViewModel
class AGNetGiftViewModel @Inject constructor(
    val mRepository: AGIntegralRepository
) : BaseNetViewModel() {

    val limitFraction = 1000
    /**
     * Stays at zero until integralRank succeeds, and a failed request leaves the previous value in
     * place.
     */
    val totalIntegral: MutableLongState = mutableLongStateOf(0L)

    fun integralRank() {
        launchNetRequest({
            mRepository.integralRank()
        }, { response: NetDataResponse<IntegralTotal> ->
            totalIntegral.longValue = response.data.total_fraction
        }, { _, message ->
            // Show the request's error message to the user
            Toaster.show(message)
        })
    }
}
