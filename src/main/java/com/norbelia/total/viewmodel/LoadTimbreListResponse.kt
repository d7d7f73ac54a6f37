/*
 * Suspends while loading the timbre list, always passing 2 to the timbre API.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.tts.AGTimbreBean
import com.norbelia.total.net.api.BaseApi

suspend fun loadTimbreListResponse():NetDataResponse<AGTimbreBean> =
    BaseApi.tTSApi.getTimbreList(2)
