/*
 * Loads the detail of the starting goods through the activity's view model and copies the result
 * into shared Compose state. The main goods go into goodsState and the sub goods replace
 * subGoodsList. A default sub goods is picked into selectedSubGoodsState when none is selected. A
 * loading indicator is shown first and dismissed on both success and failure.
 */
package com.norbelia.total.activity.goods

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.SubGoods

class GoodsDetailScreenLoader(
    private val initialGoods: Goods?,
    private val activity: GoodsDetailActivity,
    private val subGoodsList: SnapshotStateList<SubGoods>,
    private val goodsState: MutableState<Goods?>,
    private val selectedSubGoodsState: MutableState<SubGoods?>,
) {
    operator fun invoke() {
        // With no initial goods the call returns before any loading indicator is shown, so nothing
        // is left to dismiss.
        val goods = initialGoods ?: return
        with(activity) {
            showLoading()
            agGoodsViewModel.queryGoodsDetail(
                goods.id,
                { detail ->
                    dismissLoading()
                    goodsState.value = detail.main
                    // The list is cleared before the new sub goods are added, so repeated loads
                    // replace the entries instead of duplicating them.
                    subGoodsList.clear()
                    subGoodsList.addAll(detail.sub)
                    // An existing selection survives a reload; only an empty selection gets the
                    // first sub goods, and an empty sub list leaves it null.
                    if (detail.sub.isNotEmpty() && selectedSubGoodsState.value == null) {
                        selectedSubGoodsState.value = detail.sub[0]
                    }
                },
                { dismissLoading() },
            )
        }
    }
}
