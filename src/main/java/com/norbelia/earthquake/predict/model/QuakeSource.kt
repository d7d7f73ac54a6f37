/*
 * Enumerates event origins, each tagged with a lowercase string code.
 */
package com.norbelia.earthquake.predict.model

enum class QuakeSource(val code: String) {
    CENC("cenc"),
    USGS("usgs"),
    EEW("eew");

    companion object {
        fun fromCode(code: String?): QuakeSource {
            // Matching ignores case; null or any unrecognised code falls back to CENC.
            return when (code?.lowercase()) {
                "usgs" -> USGS
                "eew" -> EEW
                else -> CENC
            }
        }
    }
}
