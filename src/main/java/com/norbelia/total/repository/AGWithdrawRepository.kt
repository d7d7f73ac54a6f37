/*
 * Passes withdrawal checks, withdrawal requests, paged withdrawal history and account binding
 * straight through to the injected AGWithdrawApi. Each call suspends and returns the API's
 * response as is, and no state is kept between calls.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.WithDrawCheck
import com.norbelia.total.bean.WithdrawHistory
import com.norbelia.total.interfacee.net.AGWithdrawApi
import java.util.HashMap
import javax.inject.Inject

class AGWithdrawRepository @Inject constructor(
    private val myAPi: AGWithdrawApi
) {

    /**
     * 提现检查
     */
    suspend fun check(): NetDataResponse<WithDrawCheck> {
        return myAPi.check()
    }

    /**
     * 提现
     */
    suspend fun withdraw(hm: HashMap<String, Any>): NetResponse {
        // The caller builds the map's keys and values, and they are sent without any checks, so an
        // empty map is forwarded as is.
        return myAPi.withdraw(hm)
    }

    /**
     * 提现列表
     */
    suspend fun list(page: Int): NetPaginationResponse<WithdrawHistory> {
        return myAPi.list(page)
    }

    /**
     * 绑定账号
     */
    suspend fun bindAccount(hm: HashMap<String, Any>): NetResponse {
        return myAPi.bindAccount(hm)
    }
}
