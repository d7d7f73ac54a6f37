/*
 * Turns an (index, order) key function into an index-only one by looking up items[index].
 */
package com.norbelia.total.activity.order

import com.norbelia.total.bean.GoodsOrder

class OrderItemKeyFunction(
    private val key: (Int, GoodsOrder) -> Any,
    private val items: List<GoodsOrder>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
