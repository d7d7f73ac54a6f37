/*
 * One gift order (the GoodsOrder in the "data" extra, from the order list): its shipping (courier
 * and tracking number), the order number with a copy button, the delivery address, which can be
 * changed while the order awaits shipment (an address picked in ReceiptListActivity, sent with
 * AGReceiptViewModel.commitOrderReceipt), and the actions: view logistics (ExpressActivity),
 * confirm the goods once shipped (AGGoodsViewModel.confirmOrder) and buy again (the gift shop).
 */
package com.norbelia.total.activity.order

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.express.ExpressActivity
import com.norbelia.total.activity.goods.GiftExchangeActivity
import com.norbelia.total.activity.receipt.ReceiptListActivity
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.bean.Receipt
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGGoodsViewModel
import com.norbelia.total.viewmodel.AGReceiptViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * orderState drives the whole screen. confirm and changeAddress replace it with a changed copy and
 * set RESULT_OK, so the caller can tell that the order changed.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class OrderDetailActivity : Hilt_OrderDetailActivity() {

    private val agGoodsViewModel: AGGoodsViewModel by viewModels()
    private val agReceiptViewModel: AGReceiptViewModel by viewModels()
    /**
     * Held as an activity field so callbacks outside composition can replace the order and redraw
     * the screen. The empty GoodsOrder serves only until onCreate reads the extra.
     */
    private val orderState = mutableStateOf(GoodsOrder())

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val pickReceipt = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val receipt = result.data?.getSerializableExtra("data") as? Receipt ?: return@registerForActivityResult
        // Reached only when the result carries a Receipt under "data". A cancelled pick, or any
        // other extra, leaves the order as it is.
        changeAddress(receipt)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a GoodsOrder extra the screen shows an empty default order.
        orderState.value = intent.getSerializableExtra("data") as? GoodsOrder ?: GoodsOrder()
        val s = ComposableSingletonsOrderDetailActivityKt
        setContent {
            AGThemeCompose {
                // Read inside composition, so each write to orderState redraws every field below.
                val order = orderState.value
                Scaffold(topBar = {
                    TopAppBar(
                        title = { Text(stringResource(R.string.my_order)) },
                        navigationIcon = { IconButton(onClick = { finish() }, content = s.`lambda-1`) }
                    )
                }) { padding ->
                    Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Card(Modifier.fillMaxWidth()) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                s.`lambda-2`()
                                // Shows the courier and the tracking number joined by one space.
                                Text("${order.courier_company} ${order.tracking_number}")
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(order.out_trade_no)
                            // Copies the current order's number from orderState, not the number
                            // from the original intent.
                            IconButton(onClick = { copyOrderNo(order) }, content = s.`lambda-3`)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) gives the text all the width left beside the button,
                            // which keeps the button on screen for long addresses.
                            Text("${order.receipt_phone} ${order.receipt_address}", Modifier.weight(1f))
                            // Only an order awaiting shipment (status 1) offers the address
                            // change.
                            if (order.status == 1) {
                                // The picker starts with "showUse" set to true, and its result
                                // comes back through pickReceipt.
                                TextButton(onClick = {
                                    pickReceipt.launch(Intent(this@OrderDetailActivity, ReceiptListActivity::class.java).putExtra("showUse", true))
                                }, content = s.`lambda-4`)
                            }
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                            if (order.tracking_number.isNotEmpty()) {
                                OutlinedButton(onClick = {
                                    startActivity(Intent(this@OrderDetailActivity, ExpressActivity::class.java).putExtra("data", order))
                                }, content = s.`lambda-5`)
                            }
                            // After a successful confirm the status becomes 3, so this button
                            // disappears.
                            if (order.status == 2) OutlinedButton(onClick = { confirm(order) }, content = s.`lambda-6`)
                            // Shown always. It opens the gift shop with no extras.
                            OutlinedButton(onClick = {
                                startActivity(Intent(this@OrderDetailActivity, GiftExchangeActivity::class.java))
                            }, content = s.`lambda-7`)
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts out_trade_no on the clipboard with the clip label "order".
     */
    private fun copyOrderNo(order: GoodsOrder) {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("order", order.out_trade_no))
        Toaster.i(R.string.copy_success)
    }

    /**
     * The order is captured before the request, so the success path copies from that snapshot.
     */
    private fun changeAddress(receipt: Receipt) {
        val order = orderState.value
        showLoading()
        // Null receipt fields are sent as empty strings. On success only receipt_phone and
        // receipt_address change locally. The address is the region and street joined with no
        // separator: "Haidian District" and "1 Main St" give "Haidian District1 Main St". The
        // activity stays open after setResult, and on error the message is toasted and nothing
        // changes.
        agReceiptViewModel.commitOrderReceipt(order.id, receipt.name.orEmpty(), receipt.phone.orEmpty(),
            receipt.province_city_district.orEmpty(), receipt.address.orEmpty(), onSuccess = {
                dismissLoading()
                orderState.value = order.copy(receipt_phone = receipt.phone.orEmpty(),
                    receipt_address = receipt.province_city_district.orEmpty() + receipt.address.orEmpty())
                setResult(Activity.RESULT_OK)
            }, onError = { msg ->
                dismissLoading()
                Toaster.k(msg)
            })
    }

    /**
     * Marks the order received (status 3) only after the server accepts. An error leaves it
     * shipped and toasts the message.
     */
    private fun confirm(order: GoodsOrder) {
        showLoading()
        agGoodsViewModel.confirmOrder(order.id, onSuccess = {
            dismissLoading()
            orderState.value = order.copy(status = 3)
            setResult(Activity.RESULT_OK)
        }, onError = { msg ->
            dismissLoading()
            Toaster.k(msg)
        })
    }
}
