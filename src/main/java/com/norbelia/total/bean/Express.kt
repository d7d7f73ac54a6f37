/*
 * Tracking answer for a shipment: a return code, a message and the trace entries.
 */
package com.norbelia.total.bean

data class Express(
    val returnCode: Int = 0,
    val message: String = "",
    val data: List<ExpressSubData> = emptyList()
)
