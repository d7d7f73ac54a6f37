/*
 * One receipt (shipping) address of the user; check is 1 for the default one.
 */
package com.norbelia.total.bean

import java.io.Serializable

data class Receipt(
    val id: Long = 0,
    val name: String? = null,
    val phone: String? = null,
    val province_city_district: String? = null,
    val address: String? = null,
    val check: Int = 0
) : Serializable
