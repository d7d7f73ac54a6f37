/*
 * Detail of one gift: the gift and its variants.
 */
package com.norbelia.total.bean

data class GoodsList(
    val main: Goods = Goods(),
    val sub: List<SubGoods> = emptyList()
)
