package com.norbelia.total.bean

/**
 * 登录状态
 */
data class AGLoginStatus(

    val loginStatus:Boolean = false

)
