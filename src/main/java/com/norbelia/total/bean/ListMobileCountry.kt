/*
 * The bundled list of countries and their dialling codes.
 */
package com.norbelia.total.bean

data class ListMobileCountry(
    val list: List<MobileCountry> = emptyList()
)
