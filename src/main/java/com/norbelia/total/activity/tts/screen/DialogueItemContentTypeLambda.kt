/*
 * Supplies an index-based content type for dialogue items that is always null, so every item is
 * treated as the same content type.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGDialogueItemBean

internal class DialogueItemContentTypeLambda(
    private val items: List<AGDialogueItemBean>,
) : (Int) -> Any? {
    // No content type is set; the item is still read, which checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
