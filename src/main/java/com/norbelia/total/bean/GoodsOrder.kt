/*
 * One gift order with its receipt address and shipping.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class GoodsOrder(
    val id: Long = 0,
    var status: Int = 0,
    val out_trade_no: String = "",
    val receipt_phone: String = "",
    val receipt_address: String = "",
    val courier_company: String = "",
    val courier_company_code: String = "",
    val tracking_number: String = ""
) : Serializable
