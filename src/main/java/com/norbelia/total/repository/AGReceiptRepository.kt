/*
 * Sends receipt calls to AGReceiptApi: delete by id, get the default, list, add or update, and
 * attach the recipient's name, phone, area and address to an order. Each method is one suspend
 * call that returns the server response unchanged.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.Receipt
import com.norbelia.total.interfacee.net.AGReceiptApi
import javax.inject.Inject

class AGReceiptRepository @Inject constructor(
    private val myAPi: AGReceiptApi
) {
    suspend fun receiptDelete(id: Long): NetResponse {
        return myAPi.receiptDelete(id)
    }

    suspend fun receiptGetDefault(): NetDataResponse<Receipt> {
        return myAPi.receiptGetDefault()
    }

    /**
     * Here size comes before page, and both go to the API in that order. Callers that pass them by
     * position must keep this order.
     */
    suspend fun receiptGetAllApp(
        size: Int,
        page: Int
    ): NetDataResponse<List<Receipt>> {
        return myAPi.receiptGetAllApp(size, page)
    }


    /**
     * The Int check and the id are passed on exactly as given. This method does not itself choose
     * between adding and updating.
     */
    suspend fun receiptAddUpdate(
        name: String,
        phone: String,
        address: String,
        check: Int,
        provinceCityDistrict: String,
        id: Long
    ): NetDataResponse<Receipt> {
        return myAPi.receiptAddUpdate(
            name,
            phone,
            address,
            check,
            provinceCityDistrict,
            id
        )
    }

    /**
     * @param id    订单id
     * @param receiptName  收货人
     * @param receiptPhone 电话
     * @param receiptArea 省市区
     * @param receiptAddress   地址详情
     */
    suspend fun commitOrderReceipt(
        id: Long,
        receiptName: String,
        receiptPhone: String,
        receiptArea: String,
        receiptAddress: String
    ): NetResponse {
        return myAPi.commitOrderReceipt(
            id,
            receiptName,
            receiptPhone,
            receiptArea,
            receiptAddress
        )
    }
}
