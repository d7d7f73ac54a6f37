/*
 * Binds one order to the order-click callback, so the card gets a no-argument action.
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

internal class OrderClickAction(
    private val onOrderClick: (GoodsOrder) -> Unit,
    private val item: GoodsOrder
) : () -> Unit {
    override fun invoke() {
        onOrderClick(item)
    }
}
