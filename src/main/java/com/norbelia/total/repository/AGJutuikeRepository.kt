/*
 * Passes calls straight to AGJutuikeApi to list entries, to list the activities for one entry
 * code, and to get a link for an activity. getLink sends an empty mobile unless the caller
 * supplies one.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.JutuikeActivityResponse
import com.norbelia.total.bean.JutuikeEntry
import com.norbelia.total.bean.JutuikeLink
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGJutuikeApi
import javax.inject.Inject

class AGJutuikeRepository @Inject constructor(
    private val api: AGJutuikeApi
) {
    suspend fun getEntries(): NetDataResponse<List<JutuikeEntry>> = api.getEntries()
    suspend fun getActivities(entryCode: String): NetDataResponse<JutuikeActivityResponse> =
        api.getActivities(entryCode)
    suspend fun getLink(
        actId: Int,
        sid: String,
        mobile: String = ""
    ): NetDataResponse<JutuikeLink> = api.getLink(actId, sid, mobile)
}
