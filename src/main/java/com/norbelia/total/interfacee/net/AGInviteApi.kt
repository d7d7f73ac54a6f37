/*
 * Reads invite information with a GET and binds an invite code through a URL-encoded form POST.
 * Both return their result in NetDataResponse.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.InviteBindResult
import com.norbelia.total.bean.InviteInfoData
import com.norbelia.total.bean.NetDataResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface AGInviteApi {

    @GET("/api/v2/invite/info")
    suspend fun getInviteInfo(): NetDataResponse<InviteInfoData>

    @FormUrlEncoded
    @POST("/api/v2/invite/bind")
    suspend fun bindInvite(
        @Field("invite_code") inviteCode: String,
    ): NetDataResponse<InviteBindResult>
}
