/*
 * Lists entries, lists activities filtered by an entry code, and requests a link for one activity.
 * All paths are relative to the base URL.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.JutuikeActivityResponse
import com.norbelia.total.bean.JutuikeEntry
import com.norbelia.total.bean.JutuikeLink
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AGJutuikeApi {

    @GET("api/v2/jutuike/entries")
    suspend fun getEntries(): NetDataResponse<List<JutuikeEntry>>

    @GET("api/v2/jutuike/activities")
    suspend fun getActivities(
        @Query("entry_code") entryCode: String,
    ): NetDataResponse<JutuikeActivityResponse>

    /**
     * mobile defaults to an empty string, which is still sent as mobile= because Retrofit omits
     * only null query values.
     */
    @POST("api/v2/jutuike/link")
    suspend fun getLink(
        @Query("act_id") actId: Int,
        @Query("sid") sid: String,
        @Query("mobile") mobile: String = "",
    ): NetDataResponse<JutuikeLink>
}
