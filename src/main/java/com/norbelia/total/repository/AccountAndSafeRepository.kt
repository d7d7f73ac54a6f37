/*
 * Forwards account deletion to the injected AccountAndSafeApi and returns its response unchanged.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import javax.inject.Inject

class AccountAndSafeRepository @Inject constructor(
    private val myAPi: AccountAndSafeApi
) {

    suspend fun deleteAccount(): NetResponse {
        return myAPi.deleteAccount()
    }
}
