/*
 * Fetches the QQ and WeChat contact info, normalizes it and caches it per package name through
 * AGContactRepository, while getCachedContact reads that cache without a request. Results and
 * errors go to caller-supplied callbacks rather than to observable state.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.QQWechat
import com.norbelia.total.repository.AGContactRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel

@HiltViewModel
class AGContactViewModel @Inject constructor(
    val mRepository: AGContactRepository
) : BaseNetViewModel() {

    fun getCachedContact(packageName: String): QQWechat? = mRepository.getCachedContact(packageName)

    fun getQQAndWechat(
        packageName: String = "",
        onSuccess: (QQWechat) -> Unit,
        onError: (msg: String) -> Unit
    ) {
        launchNetRequest(
            request = { mRepository.getQQAndWechat() },
            onSuccess = { handleQQWechatResponse(this@AGContactViewModel, packageName, onSuccess, it) },
            onError = { code, msg -> notifyContactError(onError, code, msg) }
        )
    }

    fun saveCachedContact(packageName: String, contact: QQWechat) {
        mRepository.saveContactToCache(packageName, contact)
    }

    companion object {

        fun handleQQWechatResponse(
            viewModel: AGContactViewModel,
            packageName: String,
            onSuccess: (QQWechat) -> Unit,
            response: NetDataResponse<QQWechat>
        ) {
            // A successful response must carry data: !! throws on null, and then nothing is cached
            // and onSuccess is not called.
            val result = response.data!!.normalized()
            // Caching before the callback means a callback that calls getCachedContact already
            // sees the new value.
            viewModel.saveCachedContact(packageName, result)
            onSuccess(result)
        }

        fun notifyContactError(onError: (msg: String) -> Unit, code: Int, msg: String) {
            onError(msg)
        }
    }
}
