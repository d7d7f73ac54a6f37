/*
 * The all-in-one (omni) membership's remote settings: one AdminParams set per pay route (QR pay
 * from another device, wallet, the two in-app stores) and the omni_mode switch that picks the
 * wallet route.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class AdminParamsGlobal(
    val omni_mode: Boolean? = null,
    val pay_user: AdminParams? = null,
    val pay_wallet: AdminParams? = null,
    val pay_apple_iap_cn: AdminParams? = null,
    val pay_google_iap_cn: AdminParams? = null,
) : Serializable
