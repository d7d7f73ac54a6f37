/*
 * Binds one order to the buy-again callback as a no-argument action for its card.
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

internal class BuyAgainAction(
    private val onBuyAgain: (GoodsOrder) -> Unit,
    private val item: GoodsOrder
) : () -> Unit {
    override fun invoke() {
        onBuyAgain(item)
    }
}
