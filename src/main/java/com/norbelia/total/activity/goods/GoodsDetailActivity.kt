/*
 * Detail page of one gift, opened from the gift shop with the Goods under the extra "data". It loads
 * the main goods and its options (sub goods) through GoodsDetailScreenLoader, shows the picture in a
 * pager that GoodsDetailScreenPageScroller moves to the picture of the chosen option, and redeems
 * the option for points: login first, then the balance check (a short balance opens the
 * not-enough-points dialog), then a delivery address picked in ReceiptListActivity, then the order.
 * The server takes the points and refuses an order the balance does not cover.
 */
package com.norbelia.total.activity.goods

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.receipt.ReceiptListActivity
import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.Receipt
import com.norbelia.total.bean.SubGoods
import com.norbelia.total.dialog.AGDialogUtils
import com.norbelia.total.ui.compose.AGBackString
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGGoodsViewModel
import com.norbelia.total.viewmodel.AGIntegralViewModel
import com.norbelia.total.viewmodel.AGReceiptViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the current goods and the chosen option in two activity-level states, which the Compose
 * tree, redeem and commitOrder all read. The goods from the intent shows at once. A LaunchedEffect
 * starts the loader once and hands it both states and the option list. Redeeming is a chain of
 * callbacks. redeem checks login, loads the point balance and, when the points are enough, opens
 * the address list through pickReceipt. The Receipt that comes back starts commitOrder, which
 * places the order for the selected option and closes the page on success.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class GoodsDetailActivity : Hilt_GoodsDetailActivity() {

    val agGoodsViewModel: AGGoodsViewModel by viewModels()
    val agReceiptViewModel: AGReceiptViewModel by viewModels()
    val agIntegralViewModel: AGIntegralViewModel by viewModels()

    /**
     * Kept outside composition so that redeem and commitOrder, which run from callbacks, see the
     * same goods and option the screen shows.
     */
    private val goodsState = mutableStateOf<Goods?>(null)
    private val selectedSubGoodsState = mutableStateOf<SubGoods?>(null)

    /** The address list hands the chosen Receipt back under "data"; the order follows. */
    private val pickReceipt = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val receipt = result.data?.let {
            // From API 33 the typed getSerializableExtra is used; older releases only have the
            // untyped one, cast with as? so that a wrong type counts as no result. A result
            // without data, such as a cancelled pick, returns here and nothing is ordered.
            if (Build.VERSION.SDK_INT >= 33) it.getSerializableExtra("data", Receipt::class.java)
            else @Suppress("DEPRECATION") it.getSerializableExtra("data") as? Receipt
        } ?: return@registerForActivityResult
        // The order uses whatever goods and option are selected at the moment the address comes
        // back, not at the moment redeem started.
        commitOrder(receipt)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, leaves goods null. The title then stays empty
        // and the redeem button stays disabled for as long as goods is null.
        val initialGoods = intent.getSerializableExtra("data") as? Goods
        goodsState.value = initialGoods
        setContent {
            AGThemeCompose {
                val subGoodsList = remember { mutableStateListOf<SubGoods>() }
                // Runs on the first composition of this content. The loader is built from the
                // intent's goods, the activity and the states it is given, then invoked.
                LaunchedEffect(Unit) {
                    GoodsDetailScreenLoader(initialGoods, this@GoodsDetailActivity, subGoodsList, goodsState, selectedSubGoodsState)()
                }
                val goods = goodsState.value
                // The title is the goods name, or empty. The pager has one page more than the
                // largest publicity_map_index among the options, so indices 0, 2 and 1 give 3
                // pages and no options give 1.
                AGBackString(goods?.name.orEmpty(), onBack = { finish() }, columnContent = {
                    val pages = (subGoodsList.maxOfOrNull { it.publicity_map_index } ?: 0) + 1
                    val pagerState = rememberPagerState { pages }
                    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().aspectRatio(1f)) {
                        AsyncImage(
                            model = goods?.publicity_map,
                            contentDescription = goods?.name,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    selectedSubGoodsState.value?.let { sub ->
                        LaunchedEffect(sub) { GoodsDetailScreenPageScroller(pagerState, sub)() }
                    }
                    Text(
                        "${goods?.lowest_price?.toLong() ?: 0} " + stringResource(R.string.integral),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(16.dp)
                    )
                    subGoodsList.forEach { sub ->
                        val selected = selectedSubGoodsState.value?.id == sub.id
                        // A filled dot marks the option whose id matches the selection. A tap
                        // selects that option, which restarts the scroll effect above because it
                        // is keyed on the option. The button below is enabled only when both goods
                        // and an option are set.
                        Text(
                            (if (selected) "● " else "○ ") + sub.name,
                            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.fillMaxWidth()
                                .clickable { selectedSubGoodsState.value = sub }
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                    Button(
                        onClick = { redeem() },
                        enabled = goods != null && selectedSubGoodsState.value != null,
                        modifier = Modifier.fillMaxWidth().padding(16.dp)
                    ) {
                        Text(stringResource(R.string.exchange_gifts))
                    }
                })
            }
        }
    }

    /** Login, then the balance check, then the address pick. */
    private fun redeem() {
        // With no goods there is nothing to redeem, and the button is disabled in that case as
        // well.
        val goods = goodsState.value ?: return
        if (!AGV2UserUtils.isLogin()) {
            // The callback given to the login helper reruns redeem from the start, so the login
            // check comes first again.
            AGLoginMigrationHelper.login(this, { redeem() })
            return
        }
        // The price is lowest_price converted with toLong, the same conversion commitOrder uses
        // for the points it sends.
        val price = goods.lowest_price.toLong()
        showLoading()
        agIntegralViewModel.integralRank({ total ->
            dismissLoading()
            // The balance is total_fraction from the rank call, and a balance equal to the price
            // is enough: 500 points for a 500-point gift opens the address list. Both the success
            // and the error path clear the loading indicator first.
            if (total.total_fraction < price) {
                AGDialogUtils.showIntegralNotEnoughDialog(this, price)
            } else {
                // The address list opens with showUse set to true, and its result goes to
                // pickReceipt.
                pickReceipt.launch(Intent(this, ReceiptListActivity::class.java).putExtra("showUse", true))
            }
        }, { msg ->
            dismissLoading()
            Toaster.show(msg)
        })
    }

    /**
     * Reads the goods and the option again at order time and does nothing when either is missing.
     */
    private fun commitOrder(receipt: Receipt) {
        val goods = goodsState.value ?: return
        val sub = selectedSubGoodsState.value ?: return
        val price = goods.lowest_price.toLong()
        showLoading()
        // Orders one item with pay type 0 and the price as both the deal points and the order
        // points. The trade number is "G" followed by the current milliseconds, and the creation
        // time is local time formatted as yyyy-MM-dd HH:mm:ss. Missing address fields are sent as
        // empty strings. On success the page shows the my-order toast and closes; on error the
        // message is shown and the page stays open.
        agGoodsViewModel.commitOrder(
            name = goods.name,
            subName = sub.name,
            payType = 0,
            dealIntegral = price,
            orderIntegral = price,
            count = 1,
            outTradeNo = "G" + System.currentTimeMillis(),
            createdTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()),
            goodsIconKey = goods.publicity_map,
            goodsId = goods.id,
            receiptName = receipt.name.orEmpty(),
            receiptPhone = receipt.phone.orEmpty(),
            receiptArea = receipt.province_city_district.orEmpty(),
            receiptAddress = receipt.address.orEmpty(),
            subGoodsId = sub.id,
            onSuccess = {
                dismissLoading()
                Toaster.show(R.string.my_order)
                finish()
            },
            onError = { msg ->
                dismissLoading()
                Toaster.show(msg)
            }
        )
    }
}
