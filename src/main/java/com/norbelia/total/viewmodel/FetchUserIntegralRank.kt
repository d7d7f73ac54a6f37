/*
 * Suspends while requesting the user's integral ranking from the shared integral API client.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.net.api.BaseApi

suspend fun fetchUserIntegralRank():NetDataResponse<IntegralTotal> =
    BaseApi.aGIntegralApi.integralRank()
