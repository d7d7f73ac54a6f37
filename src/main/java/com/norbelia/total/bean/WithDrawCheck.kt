/*
 * What a withdrawal needs: the bound account (null if none) and the methods offered.
 */
package com.norbelia.total.bean

data class WithDrawCheck(
    val accounts: WithDrawAccount? = null,
    val methods: List<WithDrawMethod> = emptyList()
)
