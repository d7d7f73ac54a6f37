/*
 * Checks WithdrawHistoryPagingSource over AGWithdrawRepository with a scripted AGWithdrawApi. One
 * test walks two pages and their keys, and the other makes the first request fail. The fake
 * records every page asked for, so the tests also check which requests the source made.
 */
package com.norbelia.total.pagesource

import androidx.paging.PagingSource
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetListData
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.WithDrawCheck
import com.norbelia.total.bean.WithdrawHistory
import com.norbelia.total.interfacee.net.AGWithdrawApi
import com.norbelia.total.repository.AGWithdrawRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

/** Paging of the withdrawal history (points hub): the page keys and the failed-request path. */
class WithdrawHistoryPagingSourceTest {

    /**
     * Serves one item per page with id equal to the page number, and flags more pages with 1 until
     * the last. Past the last page it throws IOException, so pages = 0 makes even page 1 fail.
     */
    private class PagesApi(private val pages: Int) : AGWithdrawApi {
        val asked = mutableListOf<Int>()
        override suspend fun list(page: Int): NetPaginationResponse<WithdrawHistory> {
            asked += page
            if (page > pages) throw IOException("offline")
            val more = if (page < pages) 1 else 0
            return NetPaginationResponse(NetListData(arrayListOf(WithdrawHistory(id = page.toLong())), more))
        }
        override suspend fun check(): NetDataResponse<WithDrawCheck> = error("unused")
        override suspend fun bindAccount(hm: HashMap<String, Any>): NetResponse = error("unused")
        override suspend fun withdraw(hm: HashMap<String, Any>): NetResponse = error("unused")
    }

    private fun load(source: WithdrawHistoryPagingSource, key: Int?) = runBlocking {
        // A Refresh with load size 20 and no placeholders. The size has no effect here, because
        // the fake returns one item per page.
        source.load(PagingSource.LoadParams.Refresh(key, 20, false))
    }

    @Test
    fun keysStepOnePageUntilHasMoreIsZero() {
        val api = PagesApi(pages = 2)
        val source = WithdrawHistoryPagingSource(AGWithdrawRepository(api))

        val first = load(source, null) as PagingSource.LoadResult.Page
        assertEquals(listOf(1L), first.data.map { it.id })
        assertNull(first.prevKey)
        // The null key was loaded as page 1, as asked confirms below. More remained after it, so
        // the next key is 2.
        assertEquals(2, first.nextKey)

        val last = load(source, 2) as PagingSource.LoadResult.Page
        assertEquals(1, last.prevKey)
        assertNull(last.nextKey)
        assertEquals(listOf(1, 2), api.asked)
    }

    @Test
    fun aFailedRequestBecomesALoadError() {
        val result = load(WithdrawHistoryPagingSource(AGWithdrawRepository(PagesApi(pages = 0))), null)
        assertTrue(result is PagingSource.LoadResult.Error)
    }
}
