/*
 * Renders the paged feedback list inside an AGBack screen that has a title and an add button. The
 * view model's pager feeds AGSwipeRefreshList, which calls back for each item to draw a
 * feedbackItemRow. Clicks on rows, attached files and the button are passed straight to the
 * caller's lambdas, so the screen keeps no state of its own.
 */
package com.norbelia.total.compose.component.feedback

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.paging.compose.collectAsLazyPagingItems
import com.norbelia.total.R
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackFiles
import com.norbelia.total.compose.base.AGSwipeRefreshList
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.utils.LL
import com.norbelia.total.viewmodel.AGFeedBackViewModel
import unnamed.FeedbackItemRow

@Composable
fun FeedbackListScreen(
    model: AGFeedBackViewModel,
    onItemClick: (FeedbackDto) -> Unit,
    onFabClick: () -> Unit,
    onFileClick: (FeedbackFiles) -> Unit,
) {
    val context = LocalContext.current
    // Collecting the pager produces LazyPagingItems, and their load state is read here for logging
    // only; the list below is given the pager itself.
    val feedbackLazyPagingItems = model.feedBackListPager.collectAsLazyPagingItems()
    val loadState = feedbackLazyPagingItems.loadState
    // This runs on every recomposition, so each change of load state writes another error-level
    // log line.
    LL.e(TAG, "FeedbackListScreen LoadState: $loadState")
    // The fab is padded by the navigation bar insets so the button is not drawn under the system
    // navigation bar.
    AGBack(
        titleRes = R.string.feedback_list,
        columnContent = {
            AGSwipeRefreshList(
                flow = model.feedBackListPager,
                itemContent = { index, item ->
                    item?.let{
                        // A null item draws no row; the row gets the non-null DTO and passes that
                        // same object back through onItemClick when tapped.
                        FeedbackItemRow(
                            dto = it,
                            false,
                            onClick = {
                                onItemClick.invoke(it)
                            },
                            onFiles = onFileClick
                        )
                    }

                },
            )
        },
        fabContent = {
            FloatingActionButton(
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                onClick = {
                onFabClick.invoke()
            }) {
                addIcon()
            }
        },

        )

}

/**
 * This tag is file-private and only labels the load-state log line above.
 */
private val TAG = "FeedbackListScreen"
