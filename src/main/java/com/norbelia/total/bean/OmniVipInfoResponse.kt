/*
 * The omni (all-apps) membership offer: whether it is on, its texts, prices and plans, the
 * policies per feature, this app's state, the user's omni state, the protocol and the matrix link.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class OmniVipInfoResponse(
    val enabled: Boolean = false,
    val title: String = "",
    val subtitle: String = "",
    val privileges: String = "",
    val integral_only_notice: String = "",
    val month_price_1: Double = 0.0,
    val month_price_3: Double = 0.0,
    val month_price_12: Double = 0.0,
    val permanent_price: Double = 0.0,
    val show_permanent: Boolean = true,
    val plans: List<OmniPlanItem> = emptyList(),
    val feature_policies: List<OmniFeaturePolicyView> = emptyList(),
    val current_app: OmniCurrentAppInfo = OmniCurrentAppInfo(),
    val user_omni_vip: OmniUserStatusInfo? = null,
    val protocol: OmniProtocolInfo = OmniProtocolInfo(),
    val matrix_link: OmniMatrixLinkInfo = OmniMatrixLinkInfo()
) : Serializable
