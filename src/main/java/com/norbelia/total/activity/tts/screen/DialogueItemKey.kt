/*
 * Maps an index to its item's key by applying key to items[index]; out-of-range indexes throw.
 */
package com.norbelia.total.activity.tts.screen

import com.norbelia.total.bean.tts.AGDialogueItemBean

/**
 * 按下标取出列表项对应的 key
 */
class DialogueItemKey(
    private val key: (AGDialogueItemBean) -> Any,
    private val items: List<AGDialogueItemBean>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
