/*
 * Maps a list index to a key by applying keyOf to the item at that index.
 */
package com.norbelia.earthquake.predict.ui.screens

internal class ItemKeyLookup<T>(
    private val keyOf: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws from List.get.
     */
    fun keyAt(index: Int): Any = keyOf(items[index])

    override fun invoke(index: Int): Any = keyAt(index)
}
