/*
 * Shows a paged list from a PagingData flow inside a pull-to-refresh box. The whole area switches
 * between a full loader, a retry view, an empty view and the list, depending on the refresh load
 * state. Pulling down or tapping retry calls refresh on the collected items. The list is built
 * lazily and, when showLoadState is true, ends with one footer item chosen by the append state.
 * The indicator is drawn last in the Box, so it sits above whichever content is showing.
 */
package com.norbelia.total.compose.base

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.norbelia.total.ui.compose.components.BuildBottomContent
import com.norbelia.total.ui.compose.components.BuildFullLoading
import kotlinx.coroutines.flow.Flow

/**
 * 带有整体刷新的 PagingData LazyColumn
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T : Any> AGSwipeRefreshList(
    flow: Flow<PagingData<T>>,
    itemContent: @Composable (Int, T?) -> Unit,
    modifier: Modifier = Modifier,
    showLoadState: Boolean = true,
) {

    val listItems = flow.collectAsLazyPagingItems()
    // True only while the refresh state is Loading; the same value drives both the pull state and
    // the indicator, so they always agree.
    val refreshing = listItems.loadState.refresh is LoadState.Loading
    // Keyed on listItems so the same callback object survives recompositions instead of being
    // rebuilt each time.
    val onRefresh: () -> Unit = remember(listItems) { { listItems.refresh() } }
    val refreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = onRefresh
    )

    Box(
        modifier = modifier.pullRefresh(refreshState)
    ) {

        when {
            // During any refresh load the whole area shows the loader, replacing rows that were
            // already on screen.
            listItems.loadState.refresh is LoadState.Loading -> {
                BuildFullLoading()
            }

            // A failed refresh replaces the list with a full retry view whose action restarts
            // loading from the first page.
            listItems.loadState.refresh is LoadState.Error -> {
                val refresh: () -> Unit =
                    remember(listItems) { { listItems.refresh() } }
                AGRefreshFull(
                    onRefresh = refresh
                )
            }

            else -> {

                // Zero items after a finished refresh shows the empty view instead of an empty
                // LazyColumn.
                if (listItems.itemCount == 0) {
                    AGEmptyListFull()
                } else {

                    val lazyColumnContent: LazyListScope.() -> Unit =
                        remember(listItems, itemContent, showLoadState) {{
                            // One lazy item per loaded index; reading listItems[it] inside the
                            // item lets paging see which index is shown. The value may be null for
                            // a placeholder, which is why itemContent takes T?.
                            repeat(listItems.itemCount) {
                                item {
                                    val item = listItems[it]
                                    itemContent(it, item)
                                }
                            }

                            if (showLoadState) {
                                // Loading appends a loader row. An error appends a retry row that
                                // calls retry, so only the failed load is repeated, not a full
                                // refresh. NotLoading appends the bottom content.
                                when (val state = listItems.loadState.append) {
                                    is LoadState.Loading -> {
                                        item {
                                            BuildFullLoading()
                                        }
                                    }

                                    is LoadState.Error -> {
                                        item {

                                            val refresh: () -> Unit =
                                                remember(listItems) { { listItems.retry() } }

                                            AGRefreshFull(onRefresh = refresh)

                                        }
                                    }

                                    is LoadState.NotLoading -> {
                                        item {
                                            BuildBottomContent()
                                        }
                                    }
                                }
                            }
                        }}

                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        content = lazyColumnContent
                    )
                }
            }
        }

        PullRefreshIndicator(
            refreshing = refreshing,
            state = refreshState,
            modifier = Modifier
                .align(Alignment.TopCenter),
        )
    }


}
