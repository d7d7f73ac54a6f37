/*
 * Lazy list content type function that always returns null, so no message gets a content type.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.AGAiChatMessage

internal class MessageContentTypeFunction(
    private val items: List<AGAiChatMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read, but no content type is assigned
        items[index]
        return null
    }
}
