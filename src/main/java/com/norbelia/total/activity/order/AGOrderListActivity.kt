/*
 * My orders: a paged list of the user's gift orders, filtered by the "status" extra (0 or none =
 * all, 1 awaiting shipment, 2 shipped, 3 received). Each row is an OrderCard with the order
 * number, status and address; a shipped order can be confirmed as received, an order with a
 * tracking number opens ExpressActivity for its logistics, a tap opens OrderDetailActivity and buy
 * again the gift shop. fetchOrders asks AGGoodsViewModel for
 * one page of 15 and moves the page, loading and hasMore states; the last row pages on through
 * OrderItemContent.
 */
package com.norbelia.total.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.hjq.toast.Toaster
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.express.ExpressActivity
import com.norbelia.total.activity.goods.GiftExchangeActivity
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGGoodsViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The paging state lives in Compose state inside setContent. It is passed by reference to
 * fetchOrders and OrderItemContent, which both read and write it.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class AGOrderListActivity : Hilt_AGOrderListActivity() {

    /**
     * Left public because the companion's fetchOrders reaches it through its activity argument.
     */
    val agGoodsViewModel: AGGoodsViewModel by viewModels()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status filter is read once. A missing extra gives 0, and that 0 is sent as the
        // status parameter.
        val statusIndex = intent.getIntExtra("status", 0)
        setContent {
            AGThemeCompose {
                val context = LocalContext.current
                val orderList = remember { mutableStateListOf<GoodsOrder>() }
                val isLoading = remember { mutableStateOf(false) }
                // Starts true so paging is allowed before the first answer arrives.
                val hasMore = remember { mutableStateOf(true) }
                // Holds the next page to request. It starts at 1, and fetchOrders sets it to
                // targetPage + 1 after each successful load.
                val page = remember { mutableIntStateOf(1) }
                LaunchedEffect(Unit) {
                    // Asks for page 1 once, when the content first composes.
                    fetchOrders(this@AGOrderListActivity, context, statusIndex, orderList, isLoading, page, hasMore, 1)
                }
                val s = ComposableSingletonsAGOrderListActivityKt
                Scaffold(topBar = {
                    TopAppBar(
                        title = s.`lambda-1`,
                        navigationIcon = { IconButton(onClick = { finish() }) { s.`lambda-2`() } }
                    )
                }) { padding ->
                    Box(Modifier.fillMaxSize().padding(padding)) {
                        // The empty message shows only after loading ends. During the first
                        // request the list is empty but isLoading is true, so the else branch
                        // draws a list that holds just the loading row.
                        if (orderList.isEmpty() && !isLoading.value) {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { s.`lambda-3`() }
                        } else {
                            // OrderItemContent receives the callbacks and all the paging state. It
                            // returns a per-index renderer that the LazyColumn calls for each row.
                            val content = OrderItemContent(
                                items = orderList, activity = this@AGOrderListActivity,
                                onOrderClick = { order ->
                                    startActivity(Intent(this@AGOrderListActivity, OrderDetailActivity::class.java).putExtra("data", order))
                                },
                                onBuyAgain = { startActivity(Intent(this@AGOrderListActivity, GiftExchangeActivity::class.java)) },
                                onViewLogistics = { order ->
                                    startActivity(Intent(this@AGOrderListActivity, ExpressActivity::class.java).putExtra("data", order))
                                },
                                onConfirmReceipt = { order, markReceived -> confirm(order, markReceived, orderList) },
                                orderList = orderList, isLoading = isLoading, context = context,
                                statusIndex = statusIndex, page = page, hasMore = hasMore
                            )
                            LazyColumn(
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Draws one row per order. Rows rebuild whenever the snapshot list
                                // changes.
                                items(orderList.size) { index -> content(this, index) }
                                // The loading row is appended below the orders while any fetch is
                                // running, whether for the first page or a later one.
                                if (isLoading.value) item { s.`lambda-4`(this) }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Confirms receipt on the server, then marks the order received and redraws its row. */
    private fun confirm(order: GoodsOrder, markReceived: () -> Unit, orderList: SnapshotStateList<GoodsOrder>) {
        // The loading dialog covers the request, and both outcomes dismiss it.
        showLoading()
        // indexOf compares by equals. If the order is no longer found it gives -1, and only
        // markReceived runs. On error the message is toasted and neither markReceived nor the list
        // is touched.
        agGoodsViewModel.confirmOrder(order.id, onSuccess = {
            dismissLoading()
            markReceived()
            val i = orderList.indexOf(order)
            if (i >= 0) orderList[i] = order.copy()
        }, onError = { msg ->
            dismissLoading()
            Toaster.k(msg)
        })
    }

    /**
     * Card for one order. Tapping the card opens the details, and the buttons are packed to the
     * right in this order: confirm, logistics, buy again.
     */
    @Composable
    fun OrderCard(
        order: GoodsOrder,
        onOrderClick: () -> Unit,
        onViewLogistics: () -> Unit,
        onBuyAgain: () -> Unit,
        onConfirmReceipt: () -> Unit
    ) {
        val s = ComposableSingletonsAGOrderListActivityKt
        Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onOrderClick)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Shows the order number, two spaces, then the raw status number after '#'.
                Text("${order.out_trade_no}  #${order.status}")
                Text(order.receipt_address)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    // Offered only for status 2. Once the status changes, the button is gone on
                    // the next draw.
                    if (order.status == 2) OutlinedButton(onClick = onConfirmReceipt, content = s.`lambda-5`)
                    // An empty tracking number hides the logistics button.
                    if (order.tracking_number.isNotEmpty()) OutlinedButton(onClick = onViewLogistics, content = s.`lambda-6`)
                    // Shown always, whatever the status.
                    OutlinedButton(onClick = onBuyAgain, content = s.`lambda-7`)
                }
            }
        }
    }

    /**
     * fetchOrders takes the activity explicitly, so composable code can call it along with the
     * state holders it changes.
     */
    companion object {
        /**
         * Loads page targetPage (15 orders) of the given status into orderList, clearing it first
         * for page 1; on success page moves to the next page and hasMore tells whether a full page
         * came back. An error is toasted and stops paging.
         */
        fun fetchOrders(
            activity: AGOrderListActivity,
            context: Context,
            statusIndex: Int,
            orderList: SnapshotStateList<GoodsOrder>,
            isLoading: MutableState<Boolean>,
            page: MutableIntState,
            hasMore: MutableState<Boolean>,
            targetPage: Int
        ) {
            // Set before the request and cleared by each callback, so the loading row lasts
            // exactly as long as the request.
            isLoading.value = true
            // If targetPage 2 returns 15 orders, they are appended, page becomes 3 and hasMore
            // stays true; if it returns 9, hasMore becomes false. A last page of exactly 15 leaves
            // hasMore true, and the next request then returns 0 orders and turns it false. For
            // page 1 the list is cleared only on success, so old rows stay visible until new data
            // arrives and remain if the request fails. An error leaves page unchanged.
            activity.agGoodsViewModel.getAllOrder(
                mutableMapOf("status" to statusIndex, "page" to targetPage, "size" to 15),
                onSuccess = { orders ->
                    isLoading.value = false
                    if (targetPage == 1) orderList.clear()
                    orderList.addAll(orders)
                    page.intValue = targetPage + 1
                    hasMore.value = orders.size >= 15
                },
                onError = { msg ->
                    isLoading.value = false
                    hasMore.value = false
                    Toaster.k(msg)
                }
            )
        }
    }
}
