/*
 * Passes the order to the confirm callback together with a MarkReceivedAction that the callback
 * may run to update that order's status.
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

internal class ConfirmReceiptAction(
    private val onConfirmReceipt: (GoodsOrder, () -> Unit) -> Unit,
    private val item: GoodsOrder
) : () -> Unit {
    override fun invoke() {
        onConfirmReceipt(item, MarkReceivedAction(item))
    }
}
