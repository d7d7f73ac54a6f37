/*
 * Passes an order code, shipper code and logistic code, in that fixed order, to AGExpressApi to
 * fetch one Express record.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.Express
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGExpressApi

import javax.inject.Inject

class AGExpressRepository @Inject constructor(
    private val myAPi: AGExpressApi
) {
    suspend fun getExpress(
        OrderCode: String,
        ShipperCode: String,
        LogisticCode: String
    ): NetDataResponse<Express> = myAPi.getExpress(
        OrderCode,
        ShipperCode,
        LogisticCode
    )
}
