/*
 * One entry of a shipment trace: its time and text.
 */
package com.norbelia.total.bean

data class ExpressSubData(
    val time: String = "",
    val context: String = ""
)
