/*
 * Share callback that sends a message's text to another app through the system share chooser.
 */
package com.norbelia.total.activity

import android.content.Context
import android.content.Intent

internal class ShareMessageAction(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(content: String) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, content)
            type = "text/plain"
        }
        // The chooser gets no title of its own.
        context.startActivity(Intent.createChooser(shareIntent, null))
    }
}
