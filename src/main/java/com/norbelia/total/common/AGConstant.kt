/*
 * Framework addresses shared by pages: the help document of this app, in the language of the
 * first locale (Chinese at the root, others under /en), like the privacy documents.
 */
package com.norbelia.total.common

import android.content.Context

object AGConstant {
    fun getHelpUrl(context: Context): String {
        val lang = if (context.resources.configuration.locales[0].language == "zh") "" else "/en"
        return "https://docx.vendor.example$lang/docs/help/${context.packageName}"
    }
}
