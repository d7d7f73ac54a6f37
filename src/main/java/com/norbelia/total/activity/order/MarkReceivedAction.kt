/*
 * No-argument action that sets the captured order's status to 3 in place.
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

internal class MarkReceivedAction(
    private val item: GoodsOrder
) : () -> Unit {
    override fun invoke() {
        item.status = 3
    }
}
