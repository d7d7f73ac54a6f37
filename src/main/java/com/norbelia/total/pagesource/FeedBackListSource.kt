/*
 * Loads the user's feedback list page by page from AGFeedBackRepository for the Paging library,
 * logging each requested page, the returned count and the computed next key. Pages start at 1,
 * previous keys stop at page 1, and a has_more of 0 ends forward paging. Any exception is logged
 * and returned as LoadResult.Error instead of propagating.
 */
package com.norbelia.total.pagesource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.repository.AGFeedBackRepository
import com.norbelia.total.utils.LL

class FeedBackListSource(
    private val userService: AGFeedBackRepository
) : PagingSource<Int, FeedbackDto>() {

    override fun getRefreshKey(state: PagingState<Int, FeedbackDto>): Int? {
        // Returns null when there is no anchor position; otherwise the key comes from the page
        // closest to that position, and the second lookup is used only when the first expression
        // yields null.
        return state.anchorPosition?.let { anchorPage ->
            val anchorPos = state.closestPageToPosition(anchorPage)
            anchorPos?.nextKey?.minus(1) ?: state.closestPageToPosition(anchorPage)?.prevKey?.plus(1)
        }
    }


    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, FeedbackDto> {

        // pages start at 1
        val position = params.key ?: 1
        LL.e("FeedBackListSource", "加载页面: $position")

        try {
            val userListByPage = userService.getFeedbackList(
                page = position
            )
            val list = userListByPage.data.list
            LL.e("FeedBackListSource", "返回数据数量: ${list.size}, has_more: ${userListByPage.data.has_more}")
            // Any nonzero has_more continues paging, so page 2 with has_more 1 gives nextKey 3.
            val nextKey = if (userListByPage.data.has_more == 0) null else position + 1
            LL.e("FeedBackListSource", "nextKey: $nextKey")
            return LoadResult.Page(
                data = list,
                prevKey = if (position == 1) null else position - 1,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            LL.e("FeedBackListSource", "加载失败: $e")
            return LoadResult.Error(e)
        }

    }

}
