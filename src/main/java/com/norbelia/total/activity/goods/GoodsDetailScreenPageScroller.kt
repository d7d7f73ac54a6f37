/*
 * Animates the pager to the page index carried by the given sub goods; because the call suspends,
 * it must run inside a coroutine.
 */
package com.norbelia.total.activity.goods

import androidx.compose.foundation.pager.PagerState
import com.norbelia.total.bean.SubGoods

class GoodsDetailScreenPageScroller(
    private val pagerState: PagerState,
    private val sub: SubGoods,
) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(sub.publicity_map_index)
    }
}
