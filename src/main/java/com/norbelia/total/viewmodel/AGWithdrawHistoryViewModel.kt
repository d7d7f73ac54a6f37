package com.norbelia.total.viewmodel

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.norbelia.total.bean.WithdrawHistory
import com.norbelia.total.pagesource.WithdrawHistoryPagingSource
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.repository.AGWithdrawRepository
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

/**
 * 提现记录 ViewModel，使用 Paging3 管理分页数据。
 *
 * @param mAGIntegralRepository 积分仓库。
 * @param mAGWithdrawRepository 提现仓库，用于获取提现记录分页数据。
 */
@HiltViewModel
class AGWithdrawHistoryViewModel @Inject constructor(
    val mAGIntegralRepository: AGIntegralRepository,
    val mAGWithdrawRepository: AGWithdrawRepository
) : BaseNetViewModel() {

    /**
     * 提现记录分页数据流。
     */
    val historyPagingSource: Flow<PagingData<WithdrawHistory>> =
        Pager(
            config = PagingConfig(
                pageSize = 20,
                enablePlaceholders = false,
                maxSize = 100
            ),
            pagingSourceFactory = {
                WithdrawHistoryPagingSource(mAGWithdrawRepository)
            }
        ).flow
            .cachedIn(viewModelScope)
}
