/*
 * Shows the signed-in user's points history as a paged, scrollable list of cards built with
 * Compose, and opens a copyable detail dialog when a card is tapped. onCreate starts the login
 * flow and sets the content; a failed login closes the screen. IntegralDetailScreen owns the list,
 * next-page number, loading flag and has-more flag. It passes them into IntegralListContent, which
 * asks for the next page when the last card is composed. Each request goes through loadData to the
 * view model, and onPageLoaded or onLoadError then updates the shared list and calls back to reset
 * the loading flag, page and has-more state.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.IntegralHistory
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.viewmodel.AGIntegralViewModel
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class IntegralDetailActivity : Hilt_IntegralDetailActivity() {

    /**
     * The viewModels delegate creates this lazily on first access and keeps it for the activity's
     * lifetime; loadData is the only reader.
     */
    private val agIntegralViewModel by viewModels<AGIntegralViewModel>()

    /** Set by onLoginSuccess; the first page waits for it. */
    private val loggedIn = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Login starts before the content is set, and setContent runs whatever the result; the
        // first page request waits for the login to succeed.
        AGLoginMigrationHelper.login(
            this,
            ::onLoginSuccess,
            ::onLoginFailed,
        )
        setContent {
            onCreateContent()
        }
    }

    /**
     * Success lets the screen set up in onCreate load its first page.
     */
    private fun onLoginSuccess(userInfo: AGV2UserInfo) {
        loggedIn.value = true
    }

    /**
     * A failed or cancelled login shows a toast and finishes the activity, so the points screen
     * never stays open without a user.
     */
    private fun onLoginFailed(loginFailedStatus: LoginFailedStatus) {
        Toaster.show(R.string.login_cancel)
        finish()
    }

    @Composable
    private fun onCreateContent() {
        AGThemeCompose {
            val onBack: () -> Unit = { finish() }
            // Tapping a card goes back to the activity-level dialog rather than being handled
            // inside the composable tree.
            val onItemClick: (IntegralHistory) -> Unit = { showItemDetailDialog(it) }
            IntegralDetailScreen(onBack = onBack, onItemClick = onItemClick)
        }
    }

    /**
     * The item's subject is the dialog message. The copy label is passed where setOkButton
     * attaches onCopyClick, and the OK label is passed where setCancelButton attaches
     * onDialogCancel.
     */
    private fun showItemDetailDialog(item: IntegralHistory) {
        MessageDialog.show(
            getString(R.string.points_details),
            item.subject,
            getString(android.R.string.copy),
            getString(android.R.string.ok)
        ).setOkButton { _, _ -> onCopyClick(item) }.setCancelButton(::onDialogCancel)
    }

    /**
     * Copies the subject, the same text the dialog shows, and returns false, the same value
     * onDialogCancel returns.
     */
    private fun onCopyClick(item: IntegralHistory): Boolean {
        CopyTextUtils.copyTextToBoardAndShowOk(this@IntegralDetailActivity, item.subject)
        return false
    }

    private fun onDialogCancel(dialog: MessageDialog, view: View): Boolean {
        return false
    }

    @Composable
    private fun IntegralDetailScreen(
        onBack: () -> Unit,
        onItemClick: (IntegralHistory) -> Unit,
    ) {
        // These four holders are remembered across recompositions and passed down as mutable
        // objects, so IntegralListContent reads the same state that the load callbacks write. page
        // holds the next page to request, not the last one loaded.
        val historyList = remember { mutableStateListOf<IntegralHistory>() }
        val page = remember { mutableIntStateOf(1) }
        val isLoading = remember { mutableStateOf(false) }
        val hasMore = remember { mutableStateOf(true) }

        // isLoading is set before the request starts. This stops the last-item trigger from firing
        // a second request for the same page while one is in flight. The callback clears the flag
        // and stores the page and has-more values that onPageLoaded or onLoadError computed.
        fun fetchHistory(targetPage: Int) {
            isLoading.value = true
            loadData(targetPage, historyList) { p, more ->
                isLoading.value = false
                page.intValue = p
                hasMore.value = more
            }
        }

        // Keyed on the login, this runs once the user is signed in, each time the screen enters
        // composition, which loads page 1 and so also clears any old rows.
        LaunchedEffect(loggedIn.value) { if (loggedIn.value) fetchHistory(1) }

        Scaffold(
            topBar = {
                IntegralTopBar(onBack = onBack)
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { padding ->
            IntegralListContent(
                historyList = historyList, onItemClick = onItemClick,
                isLoading = isLoading, hasMore = hasMore,
                page = page, onLoadMore = ::fetchHistory,
                padding = padding,
            )
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun IntegralTopBar(
        onBack: () -> Unit,
    ) {
        TopAppBar(
            title = { IntegralTitleRow() },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        null,
                        modifier = Modifier.size(22.dp)
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        )
    }

    @Composable
    private fun IntegralTitleRow() {
        Row {
            Text(
                text = stringResource(R.string.points_details),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    @Composable
    private fun IntegralListContent(
        historyList: SnapshotStateList<IntegralHistory>,
        onItemClick: (IntegralHistory) -> Unit,
        isLoading: MutableState<Boolean>,
        hasMore: MutableState<Boolean>,
        page: MutableIntState,
        onLoadMore: (Int) -> Unit,
        padding: PaddingValues,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // The empty-state message appears only after loading ends with no rows. During the
            // first load the list branch shows, holding nothing but the spinner.
            if (historyList.isEmpty() && !isLoading.value) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Surface(
                        modifier = Modifier.size(80.dp),
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                    ) {
                        Icon(
                            Icons.Default.History,
                            null,
                            modifier = Modifier.padding(20.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                    Spacer(Modifier.height(18.dp))
                    Text(
                        stringResource(R.string.no_integral_history_title),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.no_integral_history_desc),
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    itemsIndexed(
                        historyList,
                        key = { i, item -> "${item.created_time}_${item.fraction}_$i" },
                    ) { i, item ->
                        IntegralHistoryCard(item) { onItemClick(item) }

                        // reaching the last item loads the next page
                        if (i == historyList.size - 1 && hasMore.value && !isLoading.value) {
                            // The effect is keyed on the next page number, so recomposing the same
                            // last card does not send that request again. For example, after page
                            // 1 returns 15 rows, page is 2, and composing row 15 launches
                            // onLoadMore(2) once.
                            val p = page.intValue
                            LaunchedEffect(p) { onLoadMore(p) }
                        }
                    }

                    // The spinner is appended as the final list item, so it appears below the
                    // existing cards while a page loads.
                    if (isLoading.value) {
                        item {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    strokeWidth = 2.dp,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun IntegralHistoryCard(
        item: IntegralHistory,
        onClick: () -> Unit,
    ) {
        // Only operation 1 counts as an earning; every other value is drawn as a deduction with
        // the error color and a minus sign.
        val isEarn = item.operation == 1
        // The earning color is a fixed color, not a theme color, so it does not change with the
        // theme.
        val amtColor: Color = if (isEarn) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error
        // The sign comes from the operation, so the amount is printed unsigned after it. For
        // example, operation 2 with a fraction of 5 shows "-5".
        val prefix = if (isEarn) "+" else "-"

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.5.dp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon badge uses the amount color at 12% alpha as its background, so earnings
                // and deductions are told apart by color as well as by the plus or minus icon.
                Surface(
                    modifier = Modifier.size(40.dp),
                    shape = CircleShape,
                    color = amtColor.copy(alpha = 0.12f),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            if (isEarn) Icons.Default.Add else Icons.Default.Remove,
                            null,
                            modifier = Modifier.size(20.dp),
                            tint = amtColor,
                        )
                    }
                }
                Spacer(Modifier.width(14.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        item.subject,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 2,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        item.created_time,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.width(12.dp))

                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        "$prefix${item.fraction}",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = amtColor,
                    )
                    // The balance line is left out when total_fraction is zero or negative.
                    if (item.total_fraction > 0) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            "${stringResource(R.string.balance)}: ${item.total_fraction}",
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // page data query
    private fun loadData(
        page: Int,
        dataList: MutableList<IntegralHistory>,
        onFinish: (Int, Boolean) -> Unit,
    ) {
        // The activity-wide loading indicator runs alongside the in-list spinner, and onPageLoaded
        // or onLoadError dismisses it on every path.
        showLoading()
        agIntegralViewModel.getIntegralHistoryList(
            page = page,
            onSuccess = { result -> onPageLoaded(page, dataList, onFinish, result) },
            onError = { s -> onLoadError(onFinish, page, s) },
        )
    }

    private fun onPageLoaded(
        page: Int, dataList: MutableList<IntegralHistory>,
        onFinish: (Int, Boolean) -> Unit, result: List<IntegralHistory>,
    ) {
        dismissLoading()
        // Page 1 clears the list before appending, so reloading from the start replaces rows
        // instead of duplicating them.
        if (page == 1) dataList.clear()
        // An empty page ends paging and leaves the page number unchanged, so the last-item trigger
        // stops.
        if (result.isEmpty()) {
            onFinish(page, false); return
        }
        // For example, 15 rows on page 2 give onFinish(3, true), but 9 rows give onFinish(3,
        // false) and no further request.
        dataList.addAll(result)
        // a short page means there is nothing more to load
        onFinish(page + 1, result.size >= 15)
    }

    private fun onLoadError(
        onFinish: (Int, Boolean) -> Unit,
        page: Int, s: String,
    ) {
        // On error the list keeps its rows, and has-more becomes false. Paging therefore stops
        // until the screen is recreated, which restarts from page 1.
        dismissLoading()
        Toaster.show(s)
        onFinish(page, false)
    }
}
