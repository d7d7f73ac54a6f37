/*
 * Declares the delivery-address endpoints: paging addresses, reading the default one, adding or
 * updating, deleting, and attaching an address to an order. Every parameter is a query value.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.Receipt
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface AGReceiptApi {

    /**
     * Here size comes before page in the parameter list, the reverse of the goods and points list
     * calls.
     */
    @GET("/api/v2/goods/receipt/getAllAppV2")
    suspend fun receiptGetAllApp(
        @Query("size") size: Int,
        @Query("page") page: Int,
    ): NetDataResponse<List<Receipt>>

    @GET("/api/v2/goods/receipt/defaultV2")
    suspend fun receiptGetDefault(): NetDataResponse<Receipt>

    /**
     * One call covers both adding and updating, so id is always sent. check is an Int and goes out
     * as its decimal string.
     */
    @POST("/api/v2/goods/receipt/addOrUpdate")
    suspend fun receiptAddUpdate(
        @Query("name") name: String,
        @Query("phone") phone: String,
        @Query("address") address: String,
        @Query("check") check: Int,
        @Query("province_city_district") provinceCityDistrict: String,
        @Query("id") id: Long,
    ): NetDataResponse<Receipt>

    /**
     * This path sits under goods/address, while the other calls here use goods/receipt or
     * goods/order.
     */
    @DELETE("/api/v2/goods/address/delete")
    suspend fun receiptDelete(
        @Query("id") id: Long,
    ): NetResponse

    /**
     * This PUT has no body. The order id and all receipt fields travel as query parameters.
     */
    @PUT("/api/v2/goods/order/commitAppReceipt")
    suspend fun commitOrderReceipt(
        @Query("id") id: Long,
        @Query("receipt_name") receiptName: String,
        @Query("receipt_phone") receiptPhone: String,
        @Query("receipt_area") receiptArea: String,
        @Query("receipt_address") receiptAddress: String,
    ): NetResponse
}
