/*
 * Maps a list index to key(items[index]); an out-of-range index throws.
 */
package com.norbelia.total.activity.ui.screen

class AddCityDialogItemKey(private val key: (String) -> Any, private val items: List<String>): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
