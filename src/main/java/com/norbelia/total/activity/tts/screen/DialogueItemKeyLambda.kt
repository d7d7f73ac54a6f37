/*
 * Turns a key function taking both position and dialogue item into an index-only lazy list key.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGDialogueItemBean

internal class DialogueItemKeyLambda(
    private val key: (Int, AGDialogueItemBean) -> Any,
    private val items: List<AGDialogueItemBean>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(
        index,
        items[index],
    )
}
