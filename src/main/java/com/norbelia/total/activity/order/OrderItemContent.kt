/*
 * Renders one row of the lazy order list and triggers paging from the last row. invoke takes the
 * order at index, wraps each card callback in an action object bound to that order, and draws it
 * with activity.OrderCard. A load starts only when the row is the last one in orderList, more
 * pages remain and no load is running. In that case it runs OrderListLoadEffect inside a
 * LaunchedEffect keyed on the page number.
 */
package com.norbelia.total.activity.order

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.norbelia.total.bean.GoodsOrder

class OrderItemContent(
    private val items: List<GoodsOrder>,
    private val activity: AGOrderListActivity,
    private val onOrderClick: (GoodsOrder) -> Unit,
    private val onViewLogistics: (GoodsOrder) -> Unit,
    private val onBuyAgain: (GoodsOrder) -> Unit,
    private val onConfirmReceipt: (GoodsOrder, () -> Unit) -> Unit,
    private val orderList: SnapshotStateList<GoodsOrder>,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val statusIndex: Int,
    private val page: MutableIntState,
    private val hasMore: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The last-row check below uses orderList.size, not items, so with 20 orders loaded only
        // index 19 can start a load.
        val item = items[index]
        activity.OrderCard(
            order = item,
            onOrderClick = OrderClickAction(
                onOrderClick = onOrderClick,
                item = item
            ),
            onViewLogistics = ViewLogisticsAction(
                onViewLogistics = onViewLogistics,
                item = item
            ),
            onBuyAgain = BuyAgainAction(
                onBuyAgain = onBuyAgain,
                item = item
            ),
            onConfirmReceipt = ConfirmReceiptAction(
                onConfirmReceipt = onConfirmReceipt,
                item = item
            )
        )
        // 滑到最后一项且还有更多数据、当前未在加载时加载下一页
        val paginator = index == orderList.size - 1 && hasMore.value && !isLoading.value
        if (paginator) {
            // Because the effect is keyed on page.intValue, recomposing the last row with the same
            // page value does not relaunch it, while a new page value does.
            LaunchedEffect(page.intValue) {
                OrderListLoadEffect(
                    page = page,
                    activity = activity,
                    context = context,
                    statusIndex = statusIndex,
                    orderList = orderList,
                    isLoading = isLoading,
                    hasMore = hasMore
                ).invoke()
            }
        }
    }
}
