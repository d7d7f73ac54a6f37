/*
 * Why an update check or download stopped: a numeric code (see the constants) and a message.
 */
package com.norbelia.total.xupdate.entity

class UpdateError(val code: Int, message: String? = null) : Throwable(message ?: "update error $code") {
    override fun toString(): String = "UpdateError(code=$code, message=$message)"

    companion object {
        const val CHECK_REQUEST_FAILED = 2000
        const val CHECK_NO_NEW_VERSION = 2003
        const val CHECK_EMPTY_ANSWER = 2004
        const val CHECK_PARSE_FAILED = 2005
        const val PROMPT_NO_ACTIVITY = 3001
        const val DOWNLOAD_FAILED = 4000
    }
}
