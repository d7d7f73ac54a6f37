/*
 * Pages through the conversation messages of one feedback thread, identified by feedBackId, from
 * AGFeedBackRepository for the Paging library. Each load asks for one page number, starting at 1,
 * and the server's has_more flag decides whether a next key exists. Failures are logged and
 * returned as LoadResult.Error instead of being thrown.
 */
package com.norbelia.total.pagesource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.norbelia.total.bean.ConversationDto
import com.norbelia.total.repository.AGFeedBackRepository
import com.norbelia.total.utils.LL

class ConversionListSource(
    val feedBackId: Int,
    private val userService: AGFeedBackRepository
) : PagingSource<Int, ConversationDto>() {

    override fun getRefreshKey(state: PagingState<Int, ConversationDto>): Int? {
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchor)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ConversationDto> {

        // pages start at 1
        val position = params.key ?: 1

        try {
            val userListByPage = userService.fetchConversations(
                feedBackId = feedBackId,
                page = position
            )
            val list = userListByPage.data.list
            // Keys step one page at a time: page 1 has no previous key, and page 3 gives prevKey 2
            // and nextKey 4 unless has_more is 0.
            return LoadResult.Page(
                data = list,
                prevKey = if (position == 1) null else position - 1,
                nextKey = if (userListByPage.data.has_more == 0) null else position + 1
            )
        } catch (e: Exception) {
            LL.e("ConversionListSource", "加载失败: $e")
            return LoadResult.Error(e)
        }

    }

}
