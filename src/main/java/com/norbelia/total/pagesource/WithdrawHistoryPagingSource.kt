/*
 * Pages withdrawal history records from AGWithdrawRepository's list call for the Paging library,
 * passing the 1-based page number as pg. Unlike the feedback sources it logs nothing, and an
 * exception goes straight back as LoadResult.Error.
 */
package com.norbelia.total.pagesource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.norbelia.total.bean.WithdrawHistory
import com.norbelia.total.repository.AGWithdrawRepository

class WithdrawHistoryPagingSource(
    private val userService: AGWithdrawRepository
) : PagingSource<Int, WithdrawHistory>() {

    override fun getRefreshKey(state: PagingState<Int, WithdrawHistory>): Int? {
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchor)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, WithdrawHistory> {

        // pages start at 1
        val position = params.key ?: 1

        try {
            val userListByPage = userService.list(
                page = position
            )
            val list = userListByPage.data.list
            // prevKey is null on page 1 and nextKey is null once has_more is 0; otherwise both
            // step by one page.
            return LoadResult.Page(
                data = list,
                prevKey = if (position == 1) null else position - 1,
                nextKey = if (userListByPage.data.has_more == 0) null else position + 1
            )
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }

    }

}
