/*
 * Binds one order to the view-logistics callback as a no-argument action for its card.
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

internal class ViewLogisticsAction(
    private val onViewLogistics: (GoodsOrder) -> Unit,
    private val item: GoodsOrder
) : () -> Unit {
    override fun invoke() {
        onViewLogistics(item)
    }
}
