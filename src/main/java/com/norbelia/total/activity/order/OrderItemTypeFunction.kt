/*
 * Index-to-type function that always returns null, so every order shares one content type.
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

class OrderItemTypeFunction(
    private val items: List<GoodsOrder>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
