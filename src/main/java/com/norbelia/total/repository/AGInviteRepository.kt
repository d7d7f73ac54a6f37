package com.norbelia.total.repository

import com.norbelia.total.bean.InviteBindResult
import com.norbelia.total.bean.InviteInfoData
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGInviteApi
import javax.inject.Inject

/**
 * 邀请活动仓库。
 *
 * @param inviteApi 邀请 Retrofit 接口
 */
class AGInviteRepository @Inject constructor(
    private val inviteApi: AGInviteApi
) {

    /**
     * 拉取当前用户的邀请信息。
     */
    suspend fun getInviteInfo(): NetDataResponse<InviteInfoData> = inviteApi.getInviteInfo()

    /**
     * 绑定受邀码。
     */
    suspend fun bindInvite(inviteCode: String): NetDataResponse<InviteBindResult> = inviteApi.bindInvite(inviteCode)
}
