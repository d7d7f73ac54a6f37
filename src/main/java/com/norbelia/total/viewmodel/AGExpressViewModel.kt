/*
 * Looks up express shipment tracking from a phone number, shipper code and logistic code, then
 * reports the result through caller-supplied callbacks rather than view-model state.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.Express
import com.norbelia.total.repository.AGExpressRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AGExpressViewModel @Inject constructor(
    val mRepository: AGExpressRepository
) : BaseNetViewModel() {


    /**
     * onSuccess gets only the response's data, and onError gets only the message because the error
     * code is dropped.
     */
    fun getExpress(phone: String, shipperCode: String, logisticCode: String,

    onSuccess: ((Express) -> Unit),
    onError: ((String) -> Unit)
    ){
        launchNetRequest({
            mRepository.getExpress(phone,shipperCode,logisticCode)
        },onSuccess = {
            onSuccess(it.data)
        }, onError = { _, msg -> onError(msg)})
    }
}
