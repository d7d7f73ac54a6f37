/*
 * Lazy list key function that turns a key taking index and message into an index-only lookup.
 */
package com.norbelia.total.activity

import com.norbelia.total.bean.AGAiChatMessage

internal class MessageKeyFunction(
    private val key: (Int, AGAiChatMessage) -> Any,
    private val items: List<AGAiChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
