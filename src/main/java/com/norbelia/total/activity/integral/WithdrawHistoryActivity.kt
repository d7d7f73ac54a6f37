/*
 * Withdraw history: the signed-in user's withdrawals, newest first, as a paged pull-to-refresh
 * list fed by AGWithdrawHistoryViewModel's Paging flow (WithdrawHistoryPagingSource), under a top
 * bar with the history title and a back button. Each card shows the amount, the request time and
 * the status code.
 */
package com.norbelia.total.activity.integral

import android.os.Bundle
import androidx.activity.compose.setContent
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.WithdrawHistory
import com.norbelia.total.compose.base.AGSwipeRefreshList
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGWithdrawHistoryViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The list is fed only by the view model's Paging flow, and this activity keeps no state of its
 * own.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class WithdrawHistoryActivity : Hilt_WithdrawHistoryActivity() {

    /**
     * Obtained through viewModels(), so the same view model instance survives configuration
     * changes.
     */
    private val viewModel: AGWithdrawHistoryViewModel by viewModels()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                // The Scaffold's inner padding goes to the list so rows start below the top bar.
                // Null items, which Paging can hand over as placeholders, draw nothing.
                Scaffold(topBar = {
                    TopAppBar(
                        title = { renderWithdrawHistoryTitle() },
                        navigationIcon = { IconButton(onClick = { finish() }) { renderWithdrawHistoryBackIcon() } }
                    )
                }) { padding ->
                    AGSwipeRefreshList(
                        flow = viewModel.historyPagingSource,
                        itemContent = { _, item -> item?.let { WithdrawHistoryCard(it) } },
                        modifier = Modifier.fillMaxSize().padding(padding)
                    )
                }
            }
        }
    }
}

/**
 * One history row: the status and request time are stacked on the left and the amount is on the
 * right.
 */
@Composable
private fun WithdrawHistoryCard(item: WithdrawHistory) {
    // Uses 16 dp of side padding and 6 dp of vertical padding, so neighbouring cards sit 12 dp
    // apart.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        // SpaceBetween pushes the amount to the far end whatever the text widths are.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                // The status number is turned into text and placed into the withdraw_status format
                // string as it is, so status 2 appears as "2" within that string.
                Text(stringResource(R.string.withdraw_status, item.status.toString()), fontWeight = FontWeight.SemiBold)
                // created_time is shown exactly as received, with no date formatting.
                Text(item.created_time, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Uses the amount's plain toString, so no currency sign or fixed decimals are added.
            Text(item.amount.toString(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
