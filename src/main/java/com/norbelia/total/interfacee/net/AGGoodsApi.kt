/*
 * Declares the goods endpoints: paging the goods list, reading one item, committing an order,
 * confirming it and listing orders. Most calls put their data in query strings. Only the order
 * list sends a body.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.GoodsList
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface AGGoodsApi {
    /**
     * Although this is a POST, page and size travel in the query string and the body is empty.
     */
    @POST("/api/v2/goods/getAll2")
    suspend fun getAllGoods(
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): NetDataResponse<List<Goods>>

    @GET("/api/v2/goods/queryAppInfo")
    suspend fun queryGoodsDetail(@Query("id") id: Long): NetDataResponse<GoodsList>

    /**
     * Every order detail goes in the query string, including the receipt address and created_time,
     * and Retrofit percent-encodes each value. Every parameter is non-null, so the caller must
     * supply all fifteen.
     */
    @POST("/api/v2/goods/order/commitAppV2")
    suspend fun commitOrder(
        @Query("name") name: String,
        @Query("sub_name") subName: String,
        @Query("pay_type") payType: Int,
        @Query("deal_integral") dealIntegral: Long,
        @Query("order_integral") orderIntegral: Long,
        @Query("count") count: Int,
        @Query("out_trade_no") outTradeNo: String,
        @Query("created_time") createdTime: String,
        @Query("goods_icon_key") goodsIconKey: String,
        @Query("goods_id") goodsId: Long,
        @Query("receipt_name") receiptName: String,
        @Query("receipt_phone") receiptPhone: String,
        @Query("receipt_area") receiptArea: String,
        @Query("receipt_address") receiptAddress: String,
        @Query("sub_goods_id") subGoodsId: Long,
    ): NetResponse

    @Headers("Content-Type:application/json")
    @POST("/api/v2/goods/order/confirmOrder")
    suspend fun confirmOrder(
        @Query("id") id: Long,
    ): NetResponse

    @Headers("Content-Type:application/json")
    @POST("/api/v2/goods/order/getAllAppV2")
    suspend fun getAllOrder(
        @Body data: Map<String, @JvmSuppressWildcards Any>,
    ): NetDataResponse<List<GoodsOrder>>
}
