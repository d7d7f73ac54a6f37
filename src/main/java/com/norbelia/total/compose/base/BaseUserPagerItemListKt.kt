/*
 * Renders every loaded item of a PagingData flow in a plain Column, without lazy composition, over
 * a 90% opaque background. An error in either the refresh or append state replaces the content
 * with a retry view that calls the caller's onRefresh. Otherwise it shows emptyContent for zero
 * items, or all loaded items in order. A loader is overlaid while either state is loading, so
 * existing rows stay visible beneath it.
 */
package com.norbelia.total.compose.base

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.norbelia.total.ui.compose.components.BuildFullLoading
import kotlinx.coroutines.flow.Flow

private const val TAG = "BaseItemCaptainCallList"

@Composable
fun <T : Any> BaseUserPagerItemList(
    flow: Flow<PagingData<T>>,
    onRefresh: () -> Unit,
    itemContent: @Composable (Int, T) -> Unit,
    emptyContent: @Composable () -> Unit = {
        AGEmptyListFull()
    }
) {
    val items = flow.collectAsLazyPagingItems()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                MaterialTheme.colorScheme.background.copy(
                    alpha = 0.9f
                )
            )
    ) {

        when {
            // Either error wins, so a failed next-page load also hides rows that were already
            // loaded.
            items.loadState.refresh is LoadState.Error || items.loadState.append is LoadState.Error -> {
                AGRefreshFull(
                    onRefresh = remember(onRefresh) {
                        { onRefresh() }
                    }
                )
            }

            else -> {
                // With no items yet, emptyContent also shows during the first load, with the
                // loader drawn over it.
                if (items.itemCount == 0) {
                    emptyContent()
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Indexed access lets the pager load later pages. Null placeholders are
                        // skipped, which matches itemContent's non-null T. The index is the
                        // position within the paged list.
                        for (index in 0 until items.itemCount) {
                            items[index]?.let { o -> itemContent(index, o) }
                        }
                    }
                }
            }
        }


        // Checked after the content, so the loader is composed last in the Box and covers it.
        if (items.loadState.refresh is LoadState.Loading || items.loadState.append is LoadState.Loading) {
            BuildFullLoading()
        }

    }

}
