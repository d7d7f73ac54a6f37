/*
 * Connects callers to the goods-exchange repository by wrapping each repository call in
 * launchNetRequest with three lambdas: the request, a success handler and an error handler. On
 * success, the list and detail methods pass on only the response's data field, while commitOrder
 * and confirmOrder drop the response and call a callback with no arguments. The error handler
 * ignores its first argument and passes on only the message string. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.norbelia.total.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.GoodsList
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.repository.AGGoodsRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import javax.inject.Inject

/**
 * 物品兑换模块业务 ViewModel。
 *
 * 继承 [BaseNetViewModel]，通过注入的 [AGGoodsRepository] 触发
 * 商品列表、商品详情、下单、确认订单、订单列表等网络请求；
 * 回调方法仅负责将请求结果透传给调用方。
 */
@HiltViewModel
class AGGoodsViewModel @Inject constructor(
    /** 物品兑换数据仓库，负责发起所有 API 请求。 */
    val mRepository: AGGoodsRepository
) : BaseNetViewModel() {

    /**
     * 分页拉取全部物品列表。
     * 成功时把 `data` 字段直接透传给调用方的 [onSuccess] 回调；
     * 失败时把错误原因透传给 [onError]。
     */
    fun getAllGoods(
        page: Int,
        size: Int = 15,
        onSuccess: (List<Goods>) -> Unit,
        onError: (String) -> Unit
    ) {
        // page and size go straight to the repository, and size defaults to 15 when omitted, so
        // getAllGoods(1, onSuccess = ..., onError = ...) requests 15 items for page 1.
        launchNetRequest(
            { mRepository.getAllGoods(page, size) },
            { response -> onSuccess(response.data) },
            { _, message -> onError(message) }
        )
    }

    /**
     * 拉取兑换订单列表。
     * 查询参数由调用方组装后通过 data 传入。
     */
    fun getAllOrder(
        data: MutableMap<String, Any>,
        onSuccess: (List<GoodsOrder>) -> Unit,
        onError: (String) -> Unit
    ) {
        // The caller-built map is handed to the repository as is, with no keys added or checked
        // here.
        launchNetRequest(
            { mRepository.getAllOrder(data) },
            { response -> onSuccess(response.data) },
            { _, message -> onError(message) }
        )
    }

    /**
     * 查询单个商品详情。
     */
    fun queryGoodsDetail(
        id: Long,
        onSuccess: (GoodsList) -> Unit,
        onError: (String) -> Unit
    ) {
        // response.data is typed GoodsList here rather than a single Goods, matching the onSuccess
        // parameter.
        launchNetRequest(
            { mRepository.queryGoodsDetail(id) },
            { response -> onSuccess(response.data) },
            { _, message -> onError(message) }
        )
    }

    /**
     * 提交兑换订单。
     */
    fun commitOrder(
        name: String,
        subName: String,
        payType: Int,
        dealIntegral: Long,
        orderIntegral: Long,
        count: Int,
        outTradeNo: String,
        createdTime: String,
        goodsIconKey: String,
        goodsId: Long,
        receiptName: String,
        receiptPhone: String,
        receiptArea: String,
        receiptAddress: String,
        subGoodsId: Long,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        launchNetRequest(
            {
                // Arguments are positional, so their order must match the repository's commitOrder
                // parameters exactly; swapping same-typed neighbours such as dealIntegral and
                // orderIntegral, or receiptName and receiptPhone, would still compile but send the
                // wrong values.
                mRepository.commitOrder(
                    name,
                    subName,
                    payType,
                    dealIntegral,
                    orderIntegral,
                    count,
                    outTradeNo,
                    createdTime,
                    goodsIconKey,
                    goodsId,
                    receiptName,
                    receiptPhone,
                    receiptArea,
                    receiptAddress,
                    subGoodsId
                )
            },
            { onSuccess() },
            { _, message -> onError(message) }
        )
    }

    /**
     * 确认订单。
     */
    fun confirmOrder(
        id: Long,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // As with commitOrder, success carries no payload, so callers learn only that the request
        // succeeded.
        launchNetRequest(
            { mRepository.confirmOrder(id) },
            { onSuccess() },
            { _, message -> onError(message) }
        )
    }
}
