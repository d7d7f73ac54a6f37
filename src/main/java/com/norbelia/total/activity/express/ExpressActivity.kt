/*
 * Shows the logistics trail for one order passed in the launching intent. onCreate reads a
 * GoodsOrder from the "data" extra and shows either a failure message or ExpressScreenContent.
 * ExpressScreenContent asks the view model for the express record once per order, showing the
 * loading indicator before the call and hiding it in both callbacks. It keeps the returned trace
 * entries and any error text in remembered Compose state. It then draws a header card followed by
 * either a timeline built from TimelineItem rows or an error card, and CopyBadge puts order values
 * on the clipboard.
 */
package com.norbelia.total.activity.express

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import com.norbelia.total.R
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.ExpressSubData
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.viewmodel.AGExpressViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class ExpressActivity : Hilt_ExpressActivity() {
    /**
     * Returned unchanged by getActionBarAndStatusBar, so this screen always asks for the
     * NoActionBar setting.
     */
    override val actionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar
    /**
     * viewModels() creates this lazily on first access and scopes it to the activity, so it is
     * shared by every composable here.
     */
    val mAGExpressViewModel: AGExpressViewModel by viewModels()

    /**
     * Tapping anywhere in the padded badge copies exactly the given text and then shows the
     * copy_success toast; padding comes after clickable so the padding is inside the tap area.
     */
    @Composable
    private fun CopyBadge(text: String) {
        Box(
            modifier = Modifier
                .border(
                    BorderStroke(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.15F)),
                    RoundedCornerShape(6.dp),
                )
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colors.surface)
                .clickable { CopyTextUtils.copyTextToBoard(this@ExpressActivity, text); Toaster.i(R.string.copy_success) }
                .padding(horizontal = 10.dp, vertical = 4.dp),
        ) {
            Text(
                text = stringResource(R.string.copy),
                color = MaterialTheme.colors.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    @Composable
    private fun ExpressScreenContent(order: GoodsOrder) {
        // Held across recompositions; it is only replaced as a whole inside the success callback.
        val traceList = remember { mutableStateListOf<ExpressSubData>() }
        var errorMessage by remember { mutableStateOf<String?>(null) }

        // Keyed on order, so recomposition does not repeat the query; it reruns only when a
        // different order object is passed.
        LaunchedEffect(order) {
            showLoading()
            mAGExpressViewModel.getExpress(
                order.receipt_phone,
                order.courier_company_code,
                order.tracking_number,
                { express ->
                    dismissLoading()
                    // A 500 return code arrives through the success callback but is treated as a
                    // failure: the server message is shown only when order.status is 1, otherwise
                    // the generic query_express_failed text is used, and traceList is left
                    // untouched.
                    if (express.returnCode == 500) {
                        if (order.status == 1) errorMessage = express.message
                        else errorMessage = getString(R.string.query_express_failed)
                    } else {
                        // Clearing first means a repeated result replaces the entries rather than
                        // appending duplicates.
                        traceList.clear()
                        traceList.addAll(express.data)
                    }
                },
                { message ->
                    dismissLoading()
                    // The failure callback's message is shown as given, with no fallback text.
                    errorMessage = message
                },
            )
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The order header is always the first item, whether or not a trace or an error
            // exists.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    backgroundColor = MaterialTheme.colors.surface,
                    elevation = 2.dp,
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The company name and tracking number are joined with a full-width
                            // colon; weight(1f) lets the text take the spare width so the badge
                            // stays at the right edge.
                            Text(
                                text = order.courier_company + "：" + order.tracking_number,
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colors.onSurface,
                                style = MaterialTheme.typography.h5.copy(fontWeight = FontWeight.Bold),
                            )
                            CopyBadge(order.tracking_number)
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The order_no_s label is prefixed by plain concatenation, not by
                            // string formatting.
                            Text(
                                text = stringResource(R.string.order_no_s) + order.out_trade_no,
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.7F),
                                style = MaterialTheme.typography.body2,
                            )
                            CopyBadge(order.out_trade_no)
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            text = stringResource(R.string.receipt_address_s) + order.receipt_address,
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7F),
                            lineHeight = 20.sp,
                            style = MaterialTheme.typography.body2,
                        )
                    }
                }
            }
            // Trace entries win over an error: if both exist only the timeline shows, and if
            // neither exists (for example while loading) only the header card is drawn.
            if (traceList.isNotEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.view_logistics),
                        fontWeight = FontWeight.Bold,
                    )
                }
                // first is index 0 and last is size - 1; with three entries index 0 is first and
                // index 2 is last, and with a single entry both are true, so neither connector is
                // drawn.
                itemsIndexed(traceList) { index, data ->
                    TimelineItem(data, index == 0, index == traceList.size - 1)
                }
            } else if (errorMessage != null) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        backgroundColor = MaterialTheme.colors.surface,
                        elevation = 1.dp,
                    ) {
                        // errorMessage is a delegated property, so the null check above does not
                        // smart-cast it, and the elvis operator supplies the non-null String that
                        // Text requires.
                        Text(
                            text = errorMessage ?: "",
                            modifier = Modifier.padding(20.dp),
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.6F),
                            style = MaterialTheme.typography.body2,
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws one timeline row: a 32dp rail with a connector, a dot and a connector, followed by the
     * entry's text and time, with the first entry highlighted.
     */
    @Composable
    private fun TimelineItem(data: ExpressSubData, first: Boolean, last: Boolean) {
        // IntrinsicSize.Min makes the row as tall as its content, so the weighted connector in the
        // rail stretches to the text column's full height, including its 20dp bottom padding, and
        // meets the next row's top connector.
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.width(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The connector above the first dot and below the last dot is hidden
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .height(10.dp)
                        .background(if (first) Color.Transparent else MaterialTheme.colors.onSurface.copy(alpha = 0.15F)),
                )
                // The first dot is 14dp in the primary colour; every other dot is 10dp and faded.
                Box(
                    modifier = Modifier
                        .size(if (first) 14.dp else 10.dp)
                        .background(
                            if (first) MaterialTheme.colors.primary else MaterialTheme.colors.onSurface.copy(alpha = 0.3F),
                            CircleShape,
                        ),
                )
                // weight(1f) gives this connector whatever height the rail has left below the 10dp
                // connector and the dot.
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .weight(1f)
                        .background(if (last) Color.Transparent else MaterialTheme.colors.onSurface.copy(alpha = 0.15F)),
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
            // The 20dp bottom padding sets the gap between entries, and the rail's lower connector
            // spans that gap too.
            Column(modifier = Modifier.weight(1f).padding(bottom = 20.dp)) {
                Text(
                    text = data.context,
                    color = if (first) MaterialTheme.colors.primary else MaterialTheme.colors.onSurface,
                    lineHeight = 20.sp,
                    style = MaterialTheme.typography.body2.copy(
                        fontWeight = if (first) FontWeight.Bold else FontWeight.Normal,
                    ),
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The time is dimmer than the description: alpha 0.8 on the first entry and 0.5 on
                // the others.
                Text(
                    text = data.time,
                    color = MaterialTheme.colors.onSurface.copy(alpha = if (first) 0.8F else 0.5F),
                    style = MaterialTheme.typography.caption,
                )
            }
        }
    }

    /**
     * Builds the whole UI in Compose; nothing is inflated from a layout file.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when the extra is missing or is not a GoodsOrder, and that
        // null selects the failure branch below.
        val order = intent.getSerializableExtra("data") as? GoodsOrder
        setContent {
            AGThemeCompose {
                // Both branches sit inside AGBack, which is given the view_logistics title.
                AGBack(titleRes = R.string.view_logistics, columnContent = {
                    if (order == null) {
                        // Without an order no query is made; only the centred query_express_failed
                        // text is shown.
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text = stringResource(R.string.query_express_failed),
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.6F),
                            )
                        }
                    } else {
                        // The order is non-null here, and it is also the LaunchedEffect key inside
                        // ExpressScreenContent.
                        ExpressScreenContent(order)
                    }
                })
            }
        }
    }
}
