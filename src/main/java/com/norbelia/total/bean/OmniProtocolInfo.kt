/*
 * Gson-mapped, Serializable record with a version number, title, summary and document link.
 */
package com.norbelia.total.bean

import androidx.annotation.Keep

import java.io.Serializable

/**
 * Defaults fill any field the JSON leaves out.
 */
@Keep
data class OmniProtocolInfo(
    val version: Int = 4,
    val title: String = "",
    val summary: String = "",
    val url: String = "https://docs.vendor.example/docs/app/other/membership_terms_of_use"
): Serializable
