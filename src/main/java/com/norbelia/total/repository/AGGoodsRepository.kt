/*
 * Forwards goods listing, detail lookup, order placement, order listing and confirmation to
 * AGGoodsApi without changing any argument or caching results.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.GoodsList
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AGGoodsApi

import javax.inject.Inject

class AGGoodsRepository @Inject constructor(
    private val myAPi: AGGoodsApi
) {
    suspend fun getAllGoods(page: Int, pageSize: Int): NetDataResponse<List<Goods>> =
        myAPi.getAllGoods(page, pageSize)

    suspend fun queryGoodsDetail(sgoods_id: Long): NetDataResponse<GoodsList> =
        myAPi.queryGoodsDetail(sgoods_id)

    /**
     * All fifteen values are forwarded positionally in exactly the declared order. Adding or
     * reordering a parameter must therefore be matched in AGGoodsApi, or values land in the wrong
     * fields. Prices are Long and the count is Int, passed through unchecked.
     */
    suspend fun commitOrder(
        deal_name: String,
        deal_name_sub: String,
        deal_type: Int,
        deal_price: Long,
        deal_total_price: Long,
        deal_num: Int,
        trade_no: String,
        startTime: String,
        icon: String,
        goods_id: Long,
        receive_name: String,
        receive_phone: String,
        receive_area: String,
        receive_address: String,
        sgoods_id: Long
    ): NetResponse = myAPi.commitOrder(
        deal_name,
        deal_name_sub,
        deal_type,
        deal_price,
        deal_total_price,
        deal_num,
        trade_no,
        startTime,
        icon,
        goods_id,
        receive_name,
        receive_phone,
        receive_area,
        receive_address,
        sgoods_id
    )

    /**
     * The filter map is passed through whole; its keys and values are whatever the caller builds.
     */
    suspend fun getAllOrder(
        param: Map<String, Any>
    ): NetDataResponse<List<GoodsOrder>> = myAPi.getAllOrder(param)

    suspend fun confirmOrder(id: Long): NetResponse = myAPi.confirmOrder(id)
}
