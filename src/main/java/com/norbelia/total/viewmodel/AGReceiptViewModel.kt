/*
 * Exposes the shipping-address operations to UI code through callbacks: submitting an order's
 * receipt address, listing, deleting, adding or updating, and fetching the default. Each public
 * method hands a repository call to the inherited launchNetRequest. It then routes the outcome to
 * a private success or error helper. Success helpers unwrap the response's data where there is
 * any. Error helpers drop the numeric code and forward only the message. The class keeps no state
 * of its own beyond the injected repository.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.Receipt
import com.norbelia.total.repository.AGReceiptRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class AGReceiptViewModel @Inject constructor(val mRepository: AGReceiptRepository) :
    BaseNetViewModel() {


    /**
     * 确认订单  提交收货地址接口
     */
    fun commitOrderReceipt(
        id: Long,
        receiptName: String,
        receiptPhone: String,
        receiptArea: String,
        receiptAddress: String,
        onSuccess: () -> Unit,
        onError: (error: String) -> Unit,
    ) {
        //提交确认订单 订单号等
        launchNetRequest(
            request = {
                mRepository.commitOrderReceipt(
                    id,
                    receiptName,
                    receiptPhone,
                    receiptArea,
                    receiptAddress,
                )
            },
            onSuccess = { commitOrderReceiptSuccess(onSuccess, it) },
            onError = { code, msg -> commitOrderReceiptError(onError, code, msg) }
        )
    }

    /**
     * commitOrderReceiptSuccess 提交收货地址成功回调
     */
    private fun commitOrderReceiptSuccess(
        onSuccess: () -> Unit,
        netResponse: NetResponse
    ) {
        // The response body is ignored here, so the caller only learns that the submission
        // succeeded and gets no server data back.
        onSuccess()
    }

    private fun commitOrderReceiptError(
        onError: (error: String) -> Unit,
        code: Int,
        msg: String
    ) {
        // Only msg reaches the caller; the code is dropped, so callers cannot branch on the error
        // code.
        onError(msg)
    }


    // 获取所有收货地址
    fun receiptGetAllApp(
        size: Int = 15,
        page: Int,
        onSuccess: (data: List<Receipt>) -> Unit,
        onError: (error: String) -> Unit,
    ) {
        // size defaults to 15 but is declared before page, so a caller relying on the default must
        // name page, e.g. receiptGetAllApp(page = 2, onSuccess = ..., onError = ...) asks the
        // repository for size 15 and page 2.
        launchNetRequest(
            request = {
                mRepository.receiptGetAllApp(size, page)
            },
            onSuccess = { receiptGetAllAppSuccess(onSuccess, it) },
            onError = { code, msg -> receiptGetAllAppError(onError, code, msg) }
        )
    }

    private fun receiptGetAllAppSuccess(
        onSuccess: (data: List<Receipt>) -> Unit,
        netResponse: NetDataResponse<List<Receipt>>
    ) {
        // Passes the caller the list unwrapped from the response's data field rather than the
        // whole response.
        onSuccess(netResponse.data)
    }

    private fun receiptGetAllAppError(
        onError: (error: String) -> Unit,
        code: Int,
        msg: String
    ) {
        // Same pattern as the other error helpers: the code is discarded and only the message is
        // forwarded.
        onError(msg)
    }


    // 删除收货地址
    fun receiptDelete(
        id: Long,
        onSuccess: () -> Unit,
        onError: (error: String) -> Unit,
    ) {
        // Deletion reports only success or failure; no data comes back to the caller.
        launchNetRequest(
            request = {
                mRepository.receiptDelete(id)
            },
            onSuccess = { receiptDeleteSuccess(onSuccess, it) },
            onError = { code, msg -> receiptDeleteError(onError, code, msg) }
        )
    }


    /**
     * receiptDeleteSuccess 删除收货地址成功回调
     */
    private fun receiptDeleteSuccess(
        onSuccess: () -> Unit, netResponse: NetResponse
    ) {
        onSuccess()
    }

    private fun receiptDeleteError(
        onError: (error: String) -> Unit,
        code: Int,
        msg: String
    ) {
        onError(msg)
    }

    /**
     * id defaults to -1 and, like check, is passed to the repository unchanged; this method never
     * branches on either value itself.
     */
    fun receiptAddUpdate(
        name: String,
        phone: String,
        address: String,
        check: Int,
        provinceCityDistrict: String,
        id: Long = -1,
        onSuccess: (data: Receipt) -> Unit,
        onError: (error: String) -> Unit,
    ) {
        launchNetRequest(
            request = {
                mRepository.receiptAddUpdate(
                    name,
                    phone,
                    address,
                    check,
                    provinceCityDistrict,
                    id
                )
            },
            onSuccess = { receiptAddUpdateSuccess(onSuccess, it) },
            onError = { code, msg -> receiptAddUpdateError(onError, code, msg) }
        )
    }

    private fun receiptAddUpdateSuccess(
        onSuccess: (data: Receipt) -> Unit,
        netDataResponse: NetDataResponse<Receipt>
    ) {
        // Returns the Receipt carried in the response, so the caller receives the server's stored
        // record rather than echoing its own input.
        onSuccess(netDataResponse.data)
    }

    private fun receiptAddUpdateError(
        onError: (error: String) -> Unit,
        code: Int,
        msg: String
    ) {
        onError(msg)
    }


    // 获取默认收货地址
    fun receiptGetDefault(
        onSuccess: (data: Receipt) -> Unit,
        onError: (error: String) -> Unit,
    ) {
        // Takes no arguments; the result goes through the same data-unwrapping path as add/update.
        launchNetRequest(
            request = {
                mRepository.receiptGetDefault()
            },
            onSuccess = { receiptGetDefaultSuccess(onSuccess, it) },
            onError = { code, msg -> receiptGetDefaultError(onError, code, msg) }
        )
    }

    private fun receiptGetDefaultSuccess(
        onSuccess: (data: Receipt) -> Unit,
        netResponse: NetDataResponse<Receipt>
    ) {
        onSuccess(netResponse.data)
    }

    private fun receiptGetDefaultError(
        onError: (error: String) -> Unit,
        code: Int,
        msg: String
    ) {
        // Only msg is forwarded to the caller.
        onError(msg)
    }


}
