/*
 * Maps an index to its item's content type via items[index]; a null result is returned unchanged.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGDialogueItemBean

class DialogueItemContentType(
    private val contentType: (AGDialogueItemBean) -> Any?,
    private val items: List<AGDialogueItemBean>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
