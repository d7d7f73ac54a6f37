/*
 * Maps a list index to a content type by applying typeOf to that item. The result may be null.
 */
package com.norbelia.earthquake.predict.ui.screens

internal class ItemContentTypeLookup<T>(
    private val typeOf: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    fun keyAt(index: Int): Any? = typeOf(items[index])

    override fun invoke(index: Int): Any? = keyAt(index)
}
