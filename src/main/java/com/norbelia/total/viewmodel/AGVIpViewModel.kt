/*
 * Sends VIP purchase and all-in-one membership info requests for the UI. createVipOrder holds no
 * state: it passes the repository's order detail, or the error message, straight to the caller's
 * callbacks. loadOmniVipInfo instead publishes into two Compose state fields that the UI observes.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import com.norbelia.total.bean.AdminParamsGlobal
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.OmniVipInfoResponse
import com.norbelia.total.repository.AGVipRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AGVIpViewModel @Inject constructor(
    val mRepository: AGVipRepository
) : BaseNetViewModel() {

    /** The omni membership's per-route pay settings; null until someone posts them. */
    val mAdminParamsGlobalLiveData = MutableLiveData<AdminParamsGlobal?>()

    /**
     * Stays null until the first successful load, and keeps its previous value if a later load
     * fails.
     */
    @get:JvmName("omniVipInfoProperty")
    val omniVipInfo = mutableStateOf<OmniVipInfoResponse?>(null)

    /** The same state, for the callers that read it through a getter call. */
    fun getOmniVipInfo() = omniVipInfo
    /**
     * True only while a load is in flight, because both the success and failure callbacks reset
     * it.
     */
    val omniLoading = mutableStateOf(false)

    fun createVipOrder(
        appName: String,
        level: String,
        type: String,
        payAppid: String,
        money: Double,
        subject: String,
        method: String,
        onSuccess: (CourseSkuCodeDetail) -> Unit,
        onError: (String) -> Unit
    ) {
        // The error code is discarded, so callers receive only the message string.
        launchNetRequest(
            request = {
                mRepository.createVipOrder(
                    appName,
                    level,
                    type,
                    payAppid,
                    money,
                    subject,
                    method
                )
            },
            onSuccess = { response: NetDataResponse<CourseSkuCodeDetail> ->
                onSuccess(response.data)
            },
            onError = { code: Int, message: String ->
                onError(message)
            }
        )
    }

    /**
     * 加载全能会员信息
     */
    fun loadOmniVipInfo() {
        // Set before launching, so the UI can show loading immediately.
        omniLoading.value = true
        launchNetRequest(
            request = {
                mRepository.getOmniVipInfo()
            },
            onSuccess = { response: NetDataResponse<OmniVipInfoResponse> ->
                omniLoading.value = false
                omniVipInfo.value = response.data
            },
            onError = { code: Int, message: String ->
                omniLoading.value = false
            }
        )
    }

}
