/*
 * Captures the order list's paging state so that a load can be started later with a plain call.
 * invoke forwards everything to AGOrderListActivity.fetchOrders and reads page.intValue at call
 * time. The page requested is therefore whatever the state holds then, not what it held when the
 * object was built.
 */
package com.norbelia.total.activity.order

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.norbelia.total.bean.GoodsOrder

internal class OrderListLoadEffect(
    private val page: MutableIntState,
    private val activity: AGOrderListActivity,
    private val context: Context,
    private val statusIndex: Int,
    private val orderList: SnapshotStateList<GoodsOrder>,
    private val isLoading: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>
) {
    operator fun invoke() {
        AGOrderListActivity.fetchOrders(
            activity,
            context,
            statusIndex,
            orderList,
            isLoading,
            page,
            hasMore,
            page.intValue
        )
    }
}
